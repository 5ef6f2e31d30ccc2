/*
 * Wraps one CommentResponse in a field named response.
 */
package com.talvetor.xhafe.earthquakepro.objects;

public class Collection {
    public CommentResponse response;
}
