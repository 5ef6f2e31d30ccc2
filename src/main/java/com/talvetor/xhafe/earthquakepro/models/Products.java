/*
 * Gson maps the JSON key "nearby-cities" onto the array field.
 */
package com.talvetor.xhafe.earthquakepro.models;

import com.google.gson.annotations.SerializedName;

public class Products {
    @SerializedName("nearby-cities")
    public NearByCities[] nearByCities;
}
