/*
 * Asks the INGV FDSN event service for up to 1000 events in a time window at or above a minimum
 * magnitude, as GeoJSON, and turns them into Earthquake objects tagged "INGV". fetch builds the
 * query and runs it synchronously on the shared HttpClient, then hands the body to parse. parse
 * applies the user's date format and capitalization setting from SharedPreferenceManager to each
 * feature's properties. Unlike the other JSON providers here, the update time is taken from the
 * event time.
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

public class Ingv {

    public static final String ISO_NAME = "INGV";
    private final Context context;

    public Ingv(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the request or parse throws, or when there is no body. Returns an empty
     * list when the reply has no features.
     */
    public ArrayList<Earthquake> fetch(String magnitude, String startTime, String endTime) {

        HttpUrl parsedUrl = HttpUrl.parse(String.format("%s/fdsnws/event/1/query", "http://webservices.rm.ingv.it"));
        HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();
        urlBuilder.addQueryParameter("limit", "1000");
        urlBuilder.addQueryParameter("format", "geojson");
        urlBuilder.addQueryParameter("starttime", startTime);
        urlBuilder.addQueryParameter("endtime", endTime);
        // This service takes the parameter as "minmag", where the other providers send
        // "minmagnitude".
        urlBuilder.addQueryParameter("minmag", String.valueOf(magnitude));
        urlBuilder.addQueryParameter("orderby", "time");

        String url = urlBuilder.build().toString();

        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // execute() blocks the calling thread. The status code is not checked, so an
            // unreadable body fails inside parse and ends in the catch.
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
     * Each feature's properties object becomes the Earthquake and is changed in place. Any
     * exception here propagates to fetch's catch, which turns it into null.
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

            // With the setting on, the whole place is uppercased, e.g. "Costa Calabra" becomes
            // "COSTA CALABRA". With it off, the place is left as received.
            if (sharedPreferenceManager.isCapitalizeEnabled()) {
                earthquake.setPlace(earthquake.getPlace().toUpperCase());
            }

            // Only the event time is parsed. Both the time and update fields below are derived
            // from it, so the two millisecond values and the two formatted strings are always
            // equal.
            Date timeDate = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", earthquake.getTimeString());
            earthquake.setTimeMills(timeDate.getTime());
            earthquake.setUpdateMills(timeDate.getTime());
            earthquake.setTimeString(DateManager.getStringFromDate(outputFormat, timeDate.getTime()));
            earthquake.setUpdateTime(DateManager.getStringFromDate(outputFormat, timeDate.getTime()));
            String dateStatsFormat = "yyyy-MM-dd";
            String timeStatsFormat = "HH";
            // The stats fields use fixed formats, independent of the user's choice: the date as
            // "yyyy-MM-dd" and the hour as two digits, e.g. "07".
            String dateStats = DateManager.getStringFromDate(dateStatsFormat, timeDate.getTime());
            String timeStats = DateManager.getStringFromDate(timeStatsFormat, timeDate.getTime());

            // GeoJSON order is [lon, lat, depth]: index 1 is latitude, index 0 is longitude and
            // index 2 goes to ipo.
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
