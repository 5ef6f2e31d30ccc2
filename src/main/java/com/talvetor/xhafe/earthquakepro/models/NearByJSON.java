/*
 * Carries only the URL string read from the nearby-cities.json entry of Contents.
 */
package com.talvetor.xhafe.earthquakepro.models;

public class NearByJSON {

    public String url;
}
