/*
 * Holds a reported flag and an integer count.
 */
package com.talvetor.xhafe.earthquakepro.objects;

public class FeltResponse {
    public boolean reported;
    public int count;
}
