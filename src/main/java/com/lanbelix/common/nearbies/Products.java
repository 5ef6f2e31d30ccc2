/*
 * Maps the "nearby-cities" JSON array onto an array of NearBies entries.
 */
package com.lanbelix.common.nearbies;

import com.google.gson.annotations.SerializedName;

public class Products {
    @SerializedName("nearby-cities")
    private NearBies[] nearByCities;

    public NearBies[] getNearByCities(){return nearByCities;}
}
