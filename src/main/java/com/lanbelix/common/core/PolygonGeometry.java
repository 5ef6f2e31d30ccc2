/*
 * Parsed polygon outline: a type string and coordinates held as a list of numeric lists.
 */
package com.lanbelix.common.core;

import java.util.List;

public final class PolygonGeometry extends JsonModel {
    private String type;
    private List<List<Double>> coordinates;

    public String getType() {
        return type;
    }

    public List<List<Double>> getCoordinates() {
        return coordinates;
    }
}
