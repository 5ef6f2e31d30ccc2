/*
 * Wrapper pairing a list of Comment records with count, first and last integers.
 */
package com.talvetor.xhafe.earthquakepro.models;

import java.util.ArrayList;

public class CommentResponse {

    public int count;
    public ArrayList<Comment> comments;
    public int first;
    public int last;
}
