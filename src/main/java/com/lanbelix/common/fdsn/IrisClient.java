/*
 * Queries the IRIS FDSN event service for up to 1000 events in pipe-separated text and turns each
 * data row into an EarthquakeModel tagged with NAME.
 */
package com.lanbelix.common.fdsn;

import android.content.Context;
import android.util.Log;

import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;

import okhttp3.HttpUrl;

public class IrisClient extends FdsnwsClient {
    public static final String NAME = "IRIS";
    public static final String FULL_NAME = "Incorporated Research Institutions for Seismology (IRIS)";
    private static final String HOST = "https://service.iris.edu";

    public IrisClient(Context context) {
        super(context);
    }

    @Override
    protected String onCreateUrl(String lowerMagnitude, String from, String to) {
        HttpUrl.Builder builder = HttpUrl.parse(String.format("%s/fdsnws/event/1/query", HOST)).newBuilder();
        builder.addQueryParameter("limit", "1000");
        builder.addQueryParameter("format", "text");
        builder.addQueryParameter("starttime", from);
        builder.addQueryParameter("endtime", to);
        builder.addQueryParameter("minmagnitude", lowerMagnitude);
        builder.addQueryParameter("orderby", "time");
        return builder.build().toString();
    }

    @Override
    protected ArrayList<EarthquakeModel> onParseResponse(String rawData) {
        Log.d("Response", rawData);
        ArrayList<EarthquakeModel> earthquakes = new ArrayList<>();
        String[] rows = rawData.split("\\n");
        // The first row is the header
        for (int i = 1; i < rows.length; i++) {
            // Fields are passed by position, so their order must match what
            // EarthquakeModel(String[], String) reads. The escape is needed because split takes a
            // regular expression.
            String[] row = rows[i].split("\\|");
            EarthquakeModel earthquake = new EarthquakeModel(row, NAME);
            earthquake.transform();
            // Each row is transformed before it is added, just as the GeoJSON clients transform
            // each feature.
            earthquakes.add(earthquake);
        }
        return earthquakes;
    }
}
