/*
 * Plain public-field holder for a list of Comment objects, with three counters and a reported
 * flag.
 */
package com.talvetor.xhafe.earthquakepro.objects;

import java.util.ArrayList;

public class Response {

    public int count;
    public int first;
    public int last;
    public boolean reported;
    public ArrayList<Comment> comments;

}
