/*
 * JSON model of one feature in the plate document, holding its type, its properties and the
 * geometry whose points MapFragmentPlateTask turns into a polyline.
 */
package com.lanbelix;

import com.lanbelix.common.core.JsonModel;

public final class MapFragmentPlate extends JsonModel {

    private String type;

    private MapFragmentProperties properties;

    private MapFragmentGeometry geometry;

    public String getType() {
        return type;
    }

    public MapFragmentProperties getProperties() {
        return properties;
    }

    public MapFragmentGeometry getGeometry() {
        return geometry;
    }

}
