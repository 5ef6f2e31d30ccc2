/*
 * Leaf of the nearby-cities model, carrying only the file's URL string.
 */
package com.lanbelix.common.nearbies;

public class NearByJson {
    private String url;

    public NearByJson() {
    }

    public String getUrl() {
        return url;
    }
}
