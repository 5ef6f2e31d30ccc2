/*
 * Gson target for one GeoJSON-style feature. The earthquake fields come from its properties member
 * and the coordinates from the sibling geometry member, and fromNotification joins the two into
 * one model.
 */
package com.lanbelix.common.core;

import org.jetbrains.annotations.NotNull;

public final class Feature
        extends JsonModel {

    @NotNull
    public static
    Feature fromJson(
            @NotNull String string) {
        JsonParser jsonParser = JsonParser.getInstance();
        return jsonParser.fromJson(
                string,
                Feature.class);
    }

    private EarthquakeModel properties;
    private Geometry geometry;

    public
    EarthquakeModel getProperties() {
        return this.properties;
    }

    public
    Geometry getGeometry() {
        return this.geometry;
    }
}
