/*
 * Asks the IRIS FDSN event service for up to 1000 events in a time window at or above a minimum
 * magnitude, using its pipe-separated text format, and builds new Earthquake objects tagged
 * "IRIS". fetch builds the query and runs it synchronously on the shared HttpClient. parse splits
 * the reply into lines and fields and formats dates with the user's setting from
 * SharedPreferenceManager.
 */
package com.almeto.common.providers;

import android.content.Context;

import com.almeto.common.DateManager;
import com.almeto.common.HttpClient;
import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.models.Earthquake;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

public class Iris {

    public static final String ISO_NAME = "IRIS";
    private final Context context;

    public Iris(Context context) {
        this.context = context;
    }

    /**
     * Returns null on any exception, including a malformed line in parse, or when there is no
     * body.
     */
    public ArrayList<Earthquake> fetch(String magnitude, String startTime, String endTime) {

        HttpUrl parsedUrl = HttpUrl.parse(String.format("%s/fdsnws/event/1/query", "http://service.iris.edu"));
        HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();
        urlBuilder.addQueryParameter("limit", "1000");
        urlBuilder.addQueryParameter("format", "text");
        urlBuilder.addQueryParameter("starttime", startTime);
        urlBuilder.addQueryParameter("endtime", endTime);
        urlBuilder.addQueryParameter("minmagnitude", String.valueOf(magnitude));
        urlBuilder.addQueryParameter("orderby", "time");

        String url = urlBuilder.build().toString();

        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // execute() blocks the calling thread. The status code is not checked, so whatever
            // text comes back goes to parse.
            Response response = HttpClient.getInstance().newCall(request).execute();
            ResponseBody body = response.body();

            if (body != null) {
                String text = body.string();
                return parse(text);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private ArrayList<Earthquake> parse(String text) {
        SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
        String outputFormat = sharedPreferenceManager.getDateFormat();
        ArrayList<Earthquake> earthquakes = new ArrayList<>();

        // First line is the header of the pipe-separated text format
        String[] split = text.split("\\n");
        // Starting at 1 skips the header. An empty reply still yields one element, so the loop
        // does not run and the list is empty.
        for(int i=1; i<split.length; i++) {
            String line = split[i];
            // Fields are read by position: 0 is the id passed through, 1 is the time, 2 and 3 are
            // latitude and longitude, 4 is ipo, 10 is the magnitude and 12 is the place. A line
            // with fewer than 13 fields throws, which aborts the whole result.
            String[] v = line.split("\\|");
            double lat = Double.parseDouble(v[2]);
            double lon = Double.parseDouble(v[3]);
            double mag = Double.parseDouble(v[10]);
            double ipo = Double.parseDouble(v[4]);
            String place = v[12];
            // The time has no fraction part here, unlike the JSON providers' pattern.
            Date timeDate = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss", v[1]);
            String timeString = DateManager.getStringFromDate(outputFormat, timeDate.getTime());
            String dateStats = DateManager.getStringFromDate("yyyy-MM-dd", timeDate.getTime());
            String timeStats = DateManager.getStringFromDate("HH", timeDate.getTime());

            // With the setting off, "SOUTHERN ALASKA" becomes "Southern alaska". With it on, the
            // place is kept as received.
            if( !sharedPreferenceManager.isCapitalizeEnabled() ) {
                place = StringUtils.capitalize(place.toLowerCase());
            }

            // The same formatted string fills both the time and update slots, and the raw event
            // time in milliseconds is passed last.
            earthquakes.add(new Earthquake(v[0], mag, ipo, lat, lon, place, timeString, timeString, null, dateStats, timeStats, ISO_NAME, outputFormat, timeDate.getTime()));
        }

        return earthquakes;
    }
}
