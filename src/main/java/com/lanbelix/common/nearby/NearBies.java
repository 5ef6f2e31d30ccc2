/*
 * One "nearby-cities" entry, whose JSON "contents" object is returned by getContents.
 */
package com.lanbelix.common.nearby;

import com.google.gson.annotations.SerializedName;

public final class NearBies {

    @SerializedName("contents")
    private NearByContents nearByContents;

    public NearByContents getContents() {
        return nearByContents;
    }
}
