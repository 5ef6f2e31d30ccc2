/*
 * Properties record holding plate name, code and nested products.
 */
package com.talvetor.xhafe.earthquakepro.models;

public class Properties {
    public String plateName, code;
    public Products products;
}
