/*
 * Holds the "nearby-cities.json" entry, a key that cannot be a Java field name.
 */
package com.lanbelix.common.nearby;

import com.google.gson.annotations.SerializedName;

public final class NearByContents {

    @SerializedName("nearby-cities.json")
    private NearByJson nearByJson;

    public NearByJson getNearByJson() {
        return nearByJson;
    }
}
