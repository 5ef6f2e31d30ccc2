/*
 * Builds a ready FdsnChannelSource for one of five public earthquake services, selected by an
 * integer id, with the same time window and minimum magnitude applied to each. Every source
 * requests results ordered by time and pairs its requested format with the matching parser: JSON
 * for the geojson and json replies, TEXT for the pipe-separated text replies. The time and
 * magnitude strings are added exactly as given, only percent-encoded.
 */
package com.lanbelix.common.fdsn;

public final class FdsnChannelSourceFactory {
    /**
     * Provider ids accepted by create; each id maps to exactly one private builder below.
     */
    public static final int TYPE_USGS = 0;
    public static final int TYPE_EMSC = 1;
    public static final int TYPE_IRIS = 2;
    public static final int TYPE_INGV = 3;
    public static final int TYPE_GEONET = 4;

    /**
     * Dispatches on providerId; for example, create(TYPE_IRIS, start, end, "4.5") returns the IRIS
     * source with minmagnitude=4.5.
     */
    public static FdsnChannelSource create(
            int providerId,
            String startSearchTime,
            String endSearchTime,
            String minMagnitude
    ) {
        if (providerId == TYPE_USGS) {
            return createUsgs(startSearchTime, endSearchTime, minMagnitude);
        } else if (providerId == TYPE_EMSC) {
            return createEmsc(startSearchTime, endSearchTime, minMagnitude);
        } else if (providerId == TYPE_IRIS) {
            return createIris(startSearchTime, endSearchTime, minMagnitude);
        } else if (providerId == TYPE_INGV) {
            return createIngv(startSearchTime, endSearchTime, minMagnitude);
        } else if (providerId == TYPE_GEONET) {
            return createGeoNet(startSearchTime, endSearchTime, minMagnitude);
        } else {
            // Any other id fails here instead of returning null.
            throw new IllegalArgumentException("Unexpected value: " + providerId);
        }
    }

    /**
     * USGS replies in geojson, which the JSON parser decodes; limit caps the result count at 1000.
     */
    private static FdsnChannelSource createUsgs(String startSearchTime, String endSearchTime, String minMagnitude) {
        FdsnChannelSourceParser parser = new FdsnChannelSourceParser(FdsnChannelSourceParser.Type.JSON);
        return new FdsnChannelSource
                .Builder()
                .setName("USGS")
                .setEndpoint("https://earthquake.usgs.gov/fdsnws/event/1/query")
                .addParam("limit", "1000")
                .addParam("format", "geojson")
                .addParam("starttime", startSearchTime)
                .addParam("endtime", endSearchTime)
                .addParam("minmagnitude", minMagnitude)
                .addParam("orderby", "time")
                .setParser(parser)
                .build();
    }

    /**
     * EMSC is asked for format json yet uses the same JSON parser as the geojson sources.
     */
    private static FdsnChannelSource createEmsc(String startSearchTime, String endSearchTime, String minMagnitude) {
        FdsnChannelSourceParser parser = new FdsnChannelSourceParser(FdsnChannelSourceParser.Type.JSON);
        return new FdsnChannelSource
                .Builder()
                .setName("EMSC")
                .setEndpoint("https://www.seismicportal.eu/fdsnws/event/1/query")
                .addParam("limit", "1000")
                .addParam("format", "json")
                .addParam("starttime", startSearchTime)
                .addParam("endtime", endSearchTime)
                .addParam("minmagnitude", minMagnitude)
                .addParam("orderby", "time")
                .setParser(parser)
                .build();
    }

    /**
     * IRIS returns the text format, which the TEXT parser splits into lines and '|'-separated
     * fields, skipping the first line.
     */
    private static FdsnChannelSource createIris(String startSearchTime, String endSearchTime, String minMagnitude) {
        FdsnChannelSourceParser parser = new FdsnChannelSourceParser(FdsnChannelSourceParser.Type.TEXT);
        return new FdsnChannelSource
                .Builder()
                .setName("IRIS")
                .setEndpoint("https://service.iris.edu/fdsnws/event/1/query")
                .addParam("limit", "1000")
                .addParam("format", "text")
                .addParam("starttime", startSearchTime)
                .addParam("endtime", endSearchTime)
                .addParam("minmagnitude", minMagnitude)
                .addParam("orderby", "time")
                .setParser(parser)
                .build();
    }

    /**
     * INGV takes its minimum magnitude under the key minmag instead of minmagnitude.
     */
    private static FdsnChannelSource createIngv(String startSearchTime, String endSearchTime, String minMagnitude) {
        FdsnChannelSourceParser parser = new FdsnChannelSourceParser(FdsnChannelSourceParser.Type.JSON);
        return new FdsnChannelSource
                .Builder()
                .setName("INGV")
                .setEndpoint("https://webservices.rm.ingv.it/fdsnws/event/1/query")
                .addParam("limit", "1000")
                .addParam("format", "geojson")
                .addParam("starttime", startSearchTime)
                .addParam("endtime", endSearchTime)
                .addParam("minmag", minMagnitude)
                .addParam("orderby", "time")
                .setParser(parser)
                .build();
    }

    /**
     * GeoNet gets no limit parameter, so the result count is left to the service; like IRIS, it is
     * parsed as text.
     */
    private static FdsnChannelSource createGeoNet(String startSearchTime, String endSearchTime, String minMagnitude) {
        FdsnChannelSourceParser parser = new FdsnChannelSourceParser(FdsnChannelSourceParser.Type.TEXT);
        return new FdsnChannelSource
                .Builder()
                .setName("GeoNet")
                .setEndpoint("https://service.geonet.org.nz/fdsnws/event/1/query")
                .addParam("format", "text")
                .addParam("starttime", startSearchTime)
                .addParam("endtime", endSearchTime)
                .addParam("minmagnitude", minMagnitude)
                .addParam("orderby", "time")
                .setParser(parser)
                .build();
    }
}
