/*
 * Holds one public array of Features records.
 */
package com.talvetor.xhafe.earthquakepro.models;

public class Provider {
    public Features[] features;
}
