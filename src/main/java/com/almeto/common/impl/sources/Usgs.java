package com.almeto.common.impl.sources;

import android.content.Context;

import com.almeto.common.impl.DateManager;
import com.almeto.common.impl.JsonParser;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.clients.HttpClient;
import com.almeto.common.impl.models.Earthquake;
import com.almeto.common.impl.models.Feature;
import com.almeto.common.impl.models.FeatureCollection;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A class to implement the USGS API.
 */
public class Usgs {

    /**
     * This class provider name.
     */
    public static final String ISO_NAME = "USGS";

    /**
     * Context for the SharedPreferenceManager.
     */
    private final Context context;

    /**
     * Class constructor.
     *
     * @param context context to pass to the SharedPreferenceManager.
     */
    public Usgs(final Context context) {
        this.context = context;
    }

    /**
     * Requests data to the USGS API for a specific range of dates.
     *
     * @param minMagnitude minimum magnitude to filter the query.
     * @param startTime    start date to filter the query.
     * @param endTime      end date to filter the query.
     * @return a Earthquake list, or null if not possible to fetch the data.
     */
    public ArrayList<Earthquake> fetch(final String minMagnitude,
                                       final String startTime,
                                       final String endTime) {
        final String requestUrl = String.format(
                "%s/fdsnws/event/1/query", "https://earthquake.usgs.gov");
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(requestUrl).newBuilder();
        // The result is capped at 1000 events, so any further events in the date range are not
        // returned.
        urlBuilder.addQueryParameter("format", "geojson");
        urlBuilder.addQueryParameter("limit", "1000");
        urlBuilder.addQueryParameter("starttime", startTime);
        urlBuilder.addQueryParameter("endtime", endTime);
        urlBuilder.addQueryParameter("minmagnitude", minMagnitude);
        urlBuilder.addQueryParameter("orderby", "time");
        final String url = urlBuilder.build().toString();
        Request request;
        Response response;
        try {
            request = new Request.Builder().url(url).build();
            // execute() blocks until the server answers, so fetch must not be called on the main
            // thread.
            response = HttpClient.getInstance().newCall(request).execute();
            final ResponseBody body = response.body();
            if (body != null) {
                // string() reads the whole body and closes it, releasing the response. Only the
                // null-body branch needs an explicit close.
                return parse(body.string());
            } else {
                response.close();
            }
        } catch (final Exception e) {
            // Any failure ends here, including a non-numeric time in parse. The caller then gets
            // null, never a partial list.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parse the JSON response from the USGS API.
     *
     * @param json String response from the server.
     * @return a Earthquake list with the content of the response.
     */
    private ArrayList<Earthquake> parse(final String json) {

        final SharedPreferenceManager sharedPreferenceManager =
                SharedPreferenceManager.getInstance(context);
        final String format = sharedPreferenceManager.getDateFormat();
        final ArrayList<Earthquake> list = new ArrayList<>();
        final FeatureCollection featureCollection =
                JsonParser.getInstance().fromJson(json, FeatureCollection.class);
        for (final Feature feature : featureCollection.getFeatures()) {
            final Earthquake earthquake = feature.getProperties();
            earthquake.setProvider(ISO_NAME);
            earthquake.setDateFormat(format);
            // Here the time fields hold epoch milliseconds as text, unlike the UTC strings of the
            // other providers. They must be parsed before setTimeString and setUpdateTime replace
            // them with formatted text.
            earthquake.setTimeMills(Long.parseLong(earthquake.getTimeString()));
            earthquake.setUpdateMills(Long.parseLong(earthquake.getUpdateTime()));
            // When capitalization is on, the whole place is uppercased. Otherwise it is kept
            // exactly as received.
            if (sharedPreferenceManager.isCapitalizeEnabled() && earthquake.getPlace() != null) {
                earthquake.setPlace(earthquake.getPlace().toUpperCase());
            }
            final Date date = new Date(earthquake.getTimeMills());
            final Date updateDate = new Date(earthquake.getUpdateMills());
            final String statsDate = DateManager.getStringFromDate("yyyy-MM-dd",
                    date.getTime());
            // statsDate and statsTime come from the event time, not the update time: a day like
            // "2023-05-01" and a two-digit hour like "07".
            final String statsTime = DateManager.getStringFromDate("HH",
                    date.getTime());
            earthquake.setTimeString(DateManager.getStringFromDate(format, date.getTime()));
            earthquake.setUpdateTime(DateManager.getStringFromDate(format, updateDate.getTime()));
            // GeoJSON coordinates are ordered longitude, latitude, depth, which is why index 1 is
            // latitude.
            final double[] geometry = feature.getGeometry().getCoordinates();
            earthquake.setLat(geometry[1]);
            earthquake.setLon(geometry[0]);
            earthquake.setIpo(geometry[2]);
            earthquake.setStatsDate(statsDate);
            earthquake.setStatsTime(statsTime);
            list.add(earthquake);
        }
        return list;
    }
}
