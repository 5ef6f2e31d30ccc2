/*
 * Maps the JSON key "nearby-cities.json" onto a NearByJSON that holds a URL.
 */
package com.talvetor.xhafe.earthquakepro.models;

import com.google.gson.annotations.SerializedName;

public class Contents {

    @SerializedName("nearby-cities.json")
    public NearByJSON nearByJSON;
}
