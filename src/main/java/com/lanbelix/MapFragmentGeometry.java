/*
 * JSON model of a plate geometry: a type string and a list of points, each read by
 * MapFragmentPlateTask as longitude then latitude.
 */
package com.lanbelix;

import com.lanbelix.common.core.JsonModel;

import java.util.List;

public final class MapFragmentGeometry extends JsonModel {

    private String type;

    private List<List<Double>> coordinates;

    public String getType() {
        return type;
    }

    public List<List<Double>> getCoordinates() {
        return coordinates;
    }

}
