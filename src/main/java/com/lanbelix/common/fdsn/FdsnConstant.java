/*
 * Translates between short seismic data source names and their long display names using one table
 * of pairs. getExtendedSourceName matches column 0 and returns column 1, getSourceName does the
 * reverse, and both throw on an unknown name.
 */
package com.lanbelix.common.fdsn;

public final class FdsnConstant {

    public static final String SOURCE_NAME_INGV = "INGV";
    public static final String EXTENDED_SOURCE_NAME_INGV =
            "National Institute of Geophysics and Volcanology in Italy (INGV)";

    public static final String SOURCE_NAME_GEONET = "GeoNet";
    public static final String EXTENDED_SOURCE_NAME_GEONET =
            "Geological Hazard Information for New Zealand (GeoNet)";

    public static final String SOURCE_NAME_USGS = "USGS";
    public static final String EXTENDED_SOURCE_NAME_USGS =
            "United States Geological Survey (USGS)";

    public static final String SOURCE_NAME_EMSC = "EMSC";
    public static final String EXTENDED_SOURCE_NAME_EMSC =
            "European Mediterranean Seismological Centre (EMSC)";

    public static final String SOURCE_NAME_IRIS = "IRIS";
    public static final String EXTENDED_SOURCE_NAME_IRIS =
            "Incorporated Research Institutions for Seismology (IRIS)";

    public static String getExtendedSourceName(String key) {
        return getSource(key, 0, 1);
    }

    public static String getSourceName(String value) {
        return getSource(value, 1, 0);
    }

    /**
     * Each row is {short name, extended name}; one new row here is enough for both lookups to
     * cover a new source.
     */
    public static final String[][] SOURCE_NAMES = {
            {SOURCE_NAME_INGV, EXTENDED_SOURCE_NAME_INGV},
            {SOURCE_NAME_GEONET, EXTENDED_SOURCE_NAME_GEONET},
            {SOURCE_NAME_USGS, EXTENDED_SOURCE_NAME_USGS},
            {SOURCE_NAME_EMSC, EXTENDED_SOURCE_NAME_EMSC},
            {SOURCE_NAME_IRIS, EXTENDED_SOURCE_NAME_IRIS},
    };

    /**
     * Linear scan that returns column j of the first row whose column i equals value, e.g.
     * ("USGS", 0, 1) gives "United States Geological Survey (USGS)". A null value matches no row
     * and so throws.
     */
    private static String getSource(String value, int i, int j) {
        for (String[] sourceName : SOURCE_NAMES) {
            if (sourceName[i].equals(value)) {
                return sourceName[j];
            }
        }
        throw new IllegalArgumentException("Unexpected value: " + value);
    }
}
