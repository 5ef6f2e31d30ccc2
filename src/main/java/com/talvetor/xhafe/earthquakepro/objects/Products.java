/*
 * Gson maps the JSON key nearby-cities onto the nearByCities array.
 */
package com.talvetor.xhafe.earthquakepro.objects;

import com.google.gson.annotations.SerializedName;

public class Products {
    @SerializedName("nearby-cities")
    public NearByCities[] nearByCities;
}
