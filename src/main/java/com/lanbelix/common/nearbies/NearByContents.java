/*
 * Maps the "nearby-cities.json" key, which is no valid Java name, to a NearByJson field.
 */
package com.lanbelix.common.nearbies;

import com.google.gson.annotations.SerializedName;

public class NearByContents {
    @SerializedName("nearby-cities.json")
    private NearByJson nearByJson;
    public NearByContents(){

    }

    public NearByJson getNearByJson(){
        return nearByJson;
    }
}
