/*
 * Parsed JSON feature for one plate: its type string, code and name properties, and polygon
 * outline.
 */
package com.lanbelix.common.core;

public final class Plate extends JsonModel {
    private String type;
    private Properties properties;
    private PolygonGeometry geometry;

    public String getType() {
        return type;
    }

    public Properties getProperties() {
        return properties;
    }

    public PolygonGeometry getGeometry() {
        return geometry;
    }
}
