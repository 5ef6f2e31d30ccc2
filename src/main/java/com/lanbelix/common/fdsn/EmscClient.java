/*
 * Queries the EMSC FDSN event service for events at or above a minimum magnitude inside a time
 * window, and turns the GeoJSON-style reply into EarthquakeModel objects tagged with NAME.
 * FdsnwsClient.fetch calls onCreateUrl, sends the request on the calling thread, then hands the
 * body text to onParseResponse.
 */
package com.lanbelix.common.fdsn;

import android.content.Context;
import android.util.Log;

import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.Feature;
import com.lanbelix.common.core.FeatureCollection;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

public class EmscClient extends FdsnwsClient {
    public static final String NAME = "EMSC";
    public static final String FULL_NAME = "European Mediterranean Seismological Centre (EMSC)";
    private static final String HOST = "https://www.seismicportal.eu";

    public EmscClient(Context context) {
        super(context);
    }

    @Override
    protected String onCreateUrl(String lowerMagnitude, String from, String to) {
        // HttpUrl.Builder percent-encodes the from, to and magnitude strings. These arrive already
        // formatted by FdsnwsTask as date-times ending in a literal Z.
        HttpUrl.Builder builder = HttpUrl.parse(String.format("%s/fdsnws/event/1/query", HOST)).newBuilder();
        // At most 1000 events come back for one window. Nothing here requests further pages.
        builder.addQueryParameter("limit", "1000");
        builder.addQueryParameter("format", "json");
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
        FeatureCollection featureCollection = FeatureCollection.fromJson(rawData);
        List<Feature> featureList = featureCollection.getFeatures();
        for (Feature feature: featureList) {
            // Each feature's properties object is transformed, then combined with the feature's
            // geometry and NAME into the model that is returned. Any exception here reaches fetch,
            // which turns the whole source's result into null.
            EarthquakeModel earthquake = feature.getProperties();
            earthquake.transform();
            earthquakes.add(new EarthquakeModel(earthquake, feature.getGeometry(), NAME));
        }
        return earthquakes;
    }
}
