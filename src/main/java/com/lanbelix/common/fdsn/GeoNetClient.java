/*
 * Queries the GeoNet FDSN event service and parses its pipe-separated text reply into
 * EarthquakeModel rows tagged with NAME. Unlike the other clients it sets no result limit.
 * FdsnwsTask sends it date-only times, with the end day pushed one day later.
 */
package com.lanbelix.common.fdsn;

import android.content.Context;
import android.util.Log;

import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;

import okhttp3.HttpUrl;

public class GeoNetClient extends FdsnwsClient {
    public static final String NAME = "GeoNet";
    public static final String FULL_NAME = "Geological Hazard Information for New Zealand (GeoNet)";
    private static final String HOST = "https://service.geonet.org.nz";

    public GeoNetClient(Context context) {
        super(context);
    }

    @Override
    protected String onCreateUrl(String lowerMagnitude, String from, String to) {
        HttpUrl.Builder builder = HttpUrl.parse(String.format("%s/fdsnws/event/1/query", HOST)).newBuilder();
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
        // An empty body splits into a single empty row, which the loop skips as the header.
        // Trailing newlines leave no empty last row, because split drops trailing empty strings.
        String[] rows = rawData.split("\\n");
        // The first row is the header
        for (int i = 1; i < rows.length; i++) {
            // The pipe is escaped because split takes a regular expression, where a bare | would
            // match the empty string.
            String[] row = rows[i].split("\\|");
            EarthquakeModel earthquake = new EarthquakeModel(row, NAME);
            earthquake.transform();
            earthquakes.add(earthquake);
        }
        return earthquakes;
    }
}
