/*
 * Gson maps the JSON array under the key nearby-cities into this holder; the field stays null when
 * that key is absent.
 */
package com.almeto.common.impl.models;

import com.google.gson.annotations.SerializedName;

public class Products {

    @SerializedName("nearby-cities")
    private NearByCities[] nearByCities;

    public NearByCities[] getNearByCities() {
        return nearByCities;
    }

    public void setNearByCities(NearByCities[] nearByCities) {
        this.nearByCities = nearByCities;
    }
}
