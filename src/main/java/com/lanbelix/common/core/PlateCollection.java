/*
 * Top-level JSON object listing plate features; fromJson parses a whole document into it through
 * the shared JsonParser instance.
 */
package com.lanbelix.common.core;

import java.util.List;

public final class PlateCollection extends JsonModel {
    private String type;
    private List<Plate> features;

    public static PlateCollection fromJson(String json) {
        var jsonParser = JsonParser.getInstance();
        return jsonParser.fromJson(json, PlateCollection.class);
    }

    public String getType() {
        return type;
    }

    public List<Plate> getFeatures() {
        return features;
    }
}
