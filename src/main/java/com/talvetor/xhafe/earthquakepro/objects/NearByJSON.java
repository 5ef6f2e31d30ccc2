/*
 * Holds the single url string of the nearby-cities.json entry.
 */
package com.talvetor.xhafe.earthquakepro.objects;

public class NearByJSON {
        public String url;
}
