/*
 * Pairs an Earthquake read under properties with a Geometry and a request id string.
 */
package com.talvetor.xhafe.earthquakepro.models;

public class Features {

    public Earthquake properties;
    public Geometry geometry;
    public String requestID;
}
