/*
 * Asks the USGS FDSN event service for up to 1000 GeoJSON events in a time window at or above a
 * minimum magnitude, and turns them into Earthquake objects tagged "USGS". fetch builds the query
 * over HTTPS and runs it synchronously on the shared HttpClient, then passes the body to parse.
 * Here parse reads event and update times as epoch milliseconds rather than date strings, then
 * rewrites them in the user's date format from SharedPreferenceManager.
 */
package com.almeto.common.providers;

import android.content.Context;

import com.almeto.common.DateManager;
import com.almeto.common.HttpClient;
import com.almeto.common.JsonParser;
import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.models.Earthquake;
import com.almeto.common.models.Feature;
import com.almeto.common.models.FeatureCollection;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Usgs {

    public static final String ISO_NAME = "USGS";
    private final Context context;

    public Usgs(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the request or parse throws, or when there is no body. Returns an empty
     * list when the reply has no features.
     */
    public ArrayList<Earthquake> fetch(String magnitude, String startTime, String endTime) {

        HttpUrl parsedUrl = HttpUrl.parse(String.format("%s/fdsnws/event/1/query", "https://earthquake.usgs.gov"));
        HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();
        urlBuilder.addQueryParameter("format", "geojson");
        urlBuilder.addQueryParameter("limit", "1000");
        urlBuilder.addQueryParameter("starttime", startTime);
        urlBuilder.addQueryParameter("endtime", endTime);
        // magnitude is passed directly, without the String.valueOf wrapper used by the other
        // providers.
        urlBuilder.addQueryParameter("minmagnitude", magnitude);
        urlBuilder.addQueryParameter("orderby", "time");

        String url = urlBuilder.build().toString();

        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // execute() blocks the calling thread. The status code is not checked, so a body parse
            // cannot read throws into the catch below.
            Response response = HttpClient.getInstance().newCall(request).execute();
            ResponseBody body = response.body();

            if (body != null) {
                String json = body.string();
                return parse(json);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each feature's properties object is used as the Earthquake and changed in place. Exceptions
     * propagate to fetch, which returns null for the whole batch.
     */
    private ArrayList<Earthquake> parse(String json) {
        SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
        String outputFormat = sharedPreferenceManager.getDateFormat();

        ArrayList<Earthquake> earthquakes = new ArrayList<>();

        FeatureCollection featureCollection = JsonParser.getInstance().fromJson(json, FeatureCollection.class);

        ArrayList<Feature> featureList = featureCollection.getFeatures();
        for (Feature feature : featureList) {
            Earthquake earthquake = feature.getProperties();
            earthquake.setProvider(ISO_NAME);
            earthquake.setDateFormat(outputFormat);
            // The time fields arrive as millisecond counts in string form. For example,
            // "1700000000000" parses to 1700000000000L. A non-numeric value throws
            // NumberFormatException. This must run before the strings are overwritten with
            // formatted dates below.
            earthquake.setTimeMills(Long.parseLong(earthquake.getTimeString()));
            earthquake.setUpdateMills(Long.parseLong(earthquake.getUpdateTime()));

            // With the setting on, the place is fully uppercased. With it off, the place is left
            // exactly as received.
            if (sharedPreferenceManager.isCapitalizeEnabled()) {
                earthquake.setPlace(earthquake.getPlace().toUpperCase());
            }

            Date timeDate = new Date(earthquake.getTimeMills());
            Date updateDate = new Date(earthquake.getUpdateMills());
            // The stats fields use fixed formats: the date as "yyyy-MM-dd" and the hour of the
            // event as "HH", e.g. "09".
            String dateStats = DateManager.getStringFromDate("yyyy-MM-dd", timeDate.getTime());
            String timeStats = DateManager.getStringFromDate("HH", timeDate.getTime());

            // After this point the time and update string fields hold display text, and only the
            // millisecond fields keep the raw values.
            earthquake.setTimeString(DateManager.getStringFromDate(outputFormat, timeDate.getTime()));
            earthquake.setUpdateTime(DateManager.getStringFromDate(outputFormat, updateDate.getTime()));

            // GeoJSON order is [lon, lat, depth], so [-122.8, 38.8, 2.1] gives lat 38.8, lon
            // -122.8 and ipo 2.1.
            double[] coordinates = feature.getGeometry().getCoordinates();
            earthquake.setLat(coordinates[1]);
            earthquake.setLon(coordinates[0]);
            earthquake.setIpo(coordinates[2]);
            earthquake.setStatsDate(dateStats);
            earthquake.setStatsTime(timeStats);

            earthquakes.add(earthquake);
        }
        return earthquakes;
    }
}
