/*
 * Gson model for one JSON object, holding only its nearby-cities entry.
 */
package com.almeto.common.models;

import com.google.gson.annotations.SerializedName;

public class Contents
{
    /**
     * The key contains a dot and a hyphen, so it cannot be a Java field name and is mapped through
     * this annotation.
     */
    @SerializedName("nearby-cities.json")
    private NearByJSON nearByJSON;

    public NearByJSON getNearByJSON()
    {
        return nearByJSON;
    }

    public void setNearByJSON(NearByJSON nearByJSON)
    {
        this.nearByJSON = nearByJSON;
    }
}
