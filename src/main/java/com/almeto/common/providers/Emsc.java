/*
 * Asks the seismicportal FDSN event service for up to 1000 events in a time window at or above a
 * minimum magnitude, and turns the JSON reply into Earthquake objects tagged "EMSC". fetch builds
 * the query URL, runs it synchronously on the shared HttpClient and passes the body to parse.
 * parse reads the user's date format and capitalization setting from SharedPreferenceManager, then
 * fills in and reformats each feature's properties object in place.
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

import org.apache.commons.lang3.StringUtils;

public class Emsc {

    public static final String ISO_NAME = "EMSC";
    private final Context context;

    public Emsc(Context context) {
        this.context = context;
    }

    /**
     * Arguments go into the query unchecked, so startTime and endTime must already be in a form
     * the service accepts. Returns null on any exception, including one thrown inside parse, or
     * when there is no body. Returns an empty list when the reply holds no features.
     */
    public ArrayList<Earthquake> fetch(String magnitude, String startTime, String endTime) {

        HttpUrl parsedUrl = HttpUrl.parse(String.format("%s/fdsnws/event/1/query", "http://www.seismicportal.eu"));
        HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();
        urlBuilder.addQueryParameter("limit", "1000");
        urlBuilder.addQueryParameter("format", "json");
        urlBuilder.addQueryParameter("starttime", startTime);
        urlBuilder.addQueryParameter("endtime", endTime);
        // magnitude is already a String, so this call returns it unchanged; a null magnitude
        // becomes the literal text "null".
        urlBuilder.addQueryParameter("minmagnitude", String.valueOf(magnitude));
        urlBuilder.addQueryParameter("orderby", "time");

        String url = urlBuilder.build().toString();

        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // execute() blocks until the reply arrives. The status code is not checked, so any
            // body is handed to parse; a body parse cannot read throws into the catch below.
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
     * Each feature's properties object is used as the Earthquake itself and changed in place,
     * while its geometry supplies the position.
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

            // With the setting off, the place is lowercased and then only its first letter is
            // uppercased, so "CENTRAL ITALY" becomes "Central italy". With it on, the text is kept
            // as received.
            if (!sharedPreferenceManager.isCapitalizeEnabled()) {
                earthquake.setPlace(StringUtils.capitalize(earthquake.getPlace().toLowerCase()));
            }

            // The pattern has six fraction digits to match this service's timestamps. Both strings
            // are parsed before the setters below overwrite them with the user's format.
            Date timeDate = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", earthquake.getTimeString());
            Date updateDate = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", earthquake.getUpdateTime());

            earthquake.setTimeMills(timeDate.getTime());
            earthquake.setUpdateMills(updateDate.getTime());
            earthquake.setTimeString(DateManager.getStringFromDate(outputFormat, timeDate.getTime()));
            earthquake.setUpdateTime(DateManager.getStringFromDate(outputFormat, updateDate.getTime()));
            String dateStatsFormat = "yyyy-MM-dd";
            String timeStatsFormat = "HH";
            // Fixed formats keep the stats fields independent of the user's format: an event at
            // 14:05 on the 3rd of a month gives a date like "yyyy-03" style "....-..-03" and the
            // hour "14".
            String dateStats = DateManager.getStringFromDate(dateStatsFormat, timeDate.getTime());
            String timeStats = DateManager.getStringFromDate(timeStatsFormat, timeDate.getTime());

            // GeoJSON order is [lon, lat, depth], so [13.2, 42.7, 10.0] gives lat 42.7, lon 13.2
            // and ipo 10.0.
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
