/*
 * Holds a list of comments together with count, first and last integers.
 */
package com.talvetor.xhafe.earthquakepro.objects;

import java.util.ArrayList;

public class CommentResponse {
    public int count;
    public int first;
    public int last;
    public ArrayList<Comment> comments;
}
