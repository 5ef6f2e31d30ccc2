/*
 * Outer wrapper whose contents field leads to the nearby-cities URL in NearByJSON.
 */
package com.talvetor.xhafe.earthquakepro.models;

public class NearByCities {

    public Contents contents;
}
