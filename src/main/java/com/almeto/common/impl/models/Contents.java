/*
 * Gson target whose one field is read from the JSON member named "nearby-cities.json".
 */
package com.almeto.common.impl.models;

import com.google.gson.annotations.SerializedName;

public class Contents {

    @SerializedName(value = "nearby-cities.json")
    private NearByJSON nearByJSON;

    public NearByJSON getNearByJSON() {
        return nearByJSON;
    }

    public void setNearByJSON(NearByJSON nearByJSON) {
        this.nearByJSON = nearByJSON;
    }
}
