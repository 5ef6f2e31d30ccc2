/*
 * Holds an array of Features, each pairing a geometry with an Earthquake.
 */
package com.talvetor.xhafe.earthquakepro.objects;

public class Provider {
    public Features[] features;
}
