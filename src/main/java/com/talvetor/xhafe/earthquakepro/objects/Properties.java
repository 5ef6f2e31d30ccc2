/*
 * Holds products, a code string and a plate name together.
 */
package com.talvetor.xhafe.earthquakepro.objects;

public class Properties {
    public Products products;
    public String code;
    public String plateName;
}
