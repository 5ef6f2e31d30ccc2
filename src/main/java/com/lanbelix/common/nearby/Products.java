/*
 * Products object; "nearby-cities" maps to an array, so several entries may appear.
 */
package com.lanbelix.common.nearby;

import com.google.gson.annotations.SerializedName;

public final class Products {

    @SerializedName("nearby-cities")
    private NearBies[] nearByCities;

    public NearBies[] getNearByCities() {
        return nearByCities;
    }
}
