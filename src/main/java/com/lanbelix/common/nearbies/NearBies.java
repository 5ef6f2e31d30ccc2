/*
 * One nearby-cities entry; its "contents" JSON key maps to NearByContents.
 */
package com.lanbelix.common.nearbies;

import com.google.gson.annotations.SerializedName;

public class NearBies {
    @SerializedName("contents")
    private NearByContents nearByContents;

    public NearByContents getContents(){return  nearByContents;}
}
