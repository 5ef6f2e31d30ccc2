/*
 * Wraps a Contents object, which holds the nearby-cities.json entry.
 */
package com.talvetor.xhafe.earthquakepro.objects;

public class NearByCities {
    public Contents contents;
}
