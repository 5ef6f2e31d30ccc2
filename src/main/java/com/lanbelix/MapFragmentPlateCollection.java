/*
 * JSON model of the whole plate document: a type string and its list of features. fromJson parses
 * a complete JSON string into this class through the shared JsonParser instance.
 */
package com.lanbelix;

import com.lanbelix.common.core.JsonModel;
import com.lanbelix.common.core.JsonParser;

import java.util.List;

public final class MapFragmentPlateCollection extends JsonModel {

    public static MapFragmentPlateCollection fromJson(String json) {
        return JsonParser.getInstance().fromJson(json, MapFragmentPlateCollection.class);
    }

    private String type;

    private List<MapFragmentPlate> features;

    public String getType() {
        return type;
    }

    public List<MapFragmentPlate> getFeatures() {
        return features;
    }

}
