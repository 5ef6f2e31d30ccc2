/*
 * Translates between a provider's short name and its full descriptive name using the two-column
 * SOURCE_NAMES table. Column 0 holds the short name and column 1 the long one, and both public
 * lookups share one scan with the columns swapped.
 */
package com.lanbelix.common.core;

import org.jetbrains.annotations.NotNull;

public final class Fdsn {

    /**
     * Matches column 0 and returns column 1, turning a short name into its full name.
     */
    @NotNull
    public static
    String getExtendedSourceName(
            @NotNull String sourceName) {
        return getSource(
                sourceName,
                0,
                1);
    }

    /**
     * The inverse: matches a full name in column 1 and returns its short name.
     */
    @NotNull
    public static
    String getSourceName(
            @NotNull String sourceName) {
        return getSource(
                sourceName,
                1,
                0);
    }

    /**
     * Scans the rows in order and returns the first exact, case-sensitive match. If no row
     * matches, it throws IllegalArgumentException with the input, so callers must pass a name that
     * is in the table.
     */
    @NotNull
    private static
    String getSource(
            @NotNull String sourceName,
            int index1,
            int index2) {
        for (String[] strings : Fdsn.SOURCE_NAMES)
            if (strings[index1].equals(sourceName))
                return strings[index2];
        throw new IllegalArgumentException("Unexpected value: " + sourceName);
    }

    public static final String SOURCE_NAME_INGV = "INGV";
    public static final String SOURCE_NAME_GEONET = "GeoNet";
    public static final String SOURCE_NAME_USGS = "USGS";
    public static final String SOURCE_NAME_EMSC = "EMSC";
    public static final String SOURCE_NAME_IRIS = "IRIS";
    public static final String EXTENDED_SOURCE_NAME_INGV = "National Institute of Geophysics and Volcanology in Italy (INGV)";
    public static final String EXTENDED_SOURCE_NAME_GEONET = "Geological Hazard Information for New Zealand (GeoNet)";
    public static final String EXTENDED_SOURCE_NAME_USGS = "United States Geological Survey (USGS)";
    public static final String EXTENDED_SOURCE_NAME_EMSC = "European Mediterranean Seismological Centre (EMSC)";
    public static final String EXTENDED_SOURCE_NAME_IRIS = "Incorporated Research Institutions for Seismology (IRIS)";
    /**
     * A new provider needs a row here before either lookup accepts it.
     */
    public static final String[][] SOURCE_NAMES = {
            {
                    Fdsn.SOURCE_NAME_INGV,
                    Fdsn.EXTENDED_SOURCE_NAME_INGV,
            },
            {
                    Fdsn.SOURCE_NAME_GEONET,
                    Fdsn.EXTENDED_SOURCE_NAME_GEONET,
            },
            {
                    Fdsn.SOURCE_NAME_USGS,
                    Fdsn.EXTENDED_SOURCE_NAME_USGS,
            },
            {
                    Fdsn.SOURCE_NAME_EMSC,
                    Fdsn.EXTENDED_SOURCE_NAME_EMSC,
            },
            {
                    Fdsn.SOURCE_NAME_IRIS,
                    Fdsn.EXTENDED_SOURCE_NAME_IRIS,
            },
    };
}
