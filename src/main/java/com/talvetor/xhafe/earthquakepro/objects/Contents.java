/*
 * Gson maps the hyphenated JSON key nearby-cities.json onto the nearByJSON field.
 */
package com.talvetor.xhafe.earthquakepro.objects;

import com.google.gson.annotations.SerializedName;

public class Contents {
        @SerializedName("nearby-cities.json")
        public NearByJSON nearByJSON;
}
