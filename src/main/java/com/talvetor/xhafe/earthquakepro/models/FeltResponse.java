/*
 * Two-field result: an integer count and a reported flag.
 */
package com.talvetor.xhafe.earthquakepro.models;

public class FeltResponse {

    public int count;
    public boolean reported;
}
