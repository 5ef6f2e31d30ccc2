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

import org.apache.commons.lang3.StringUtils;

/**
 * A class to implement the EMSC API.
 */
public class Emsc {

    /**
     * This class provider name.
     */
    public static final String ISO_NAME = "EMSC";

    /**
     * Context for the SharedPreferenceManager.
     */
    private final Context context;

    /**
     * Class constructor.
     *
     * @param context context to pass to the SharedPreferenceManager.
     */
    public Emsc(final Context context) {
        this.context = context;
    }

    /**
     * Requests data to the EMSC API for a specific range of dates.
     *
     * @param minMagnitude minimum magnitude to filter the query.
     * @param startTime    start date to filter the query.
     * @param endTime      end date to filter the query.
     * @return a Earthquake list, or null if not possible to fetch the data.
     */
    public ArrayList<Earthquake> fetch(final String minMagnitude,
                                       final String startTime,
                                       final String endTime) {
        // The four provider classes query the same path, /fdsnws/event/1/query, and differ in
        // host, format and some parameter names.
        final String requestUrl = String.format(
                "%s/fdsnws/event/1/query", "https://www.seismicportal.eu");
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(requestUrl)
                .newBuilder();
        // The result is capped at 1000 events, so any further events in the date range are not
        // returned.
        urlBuilder.addQueryParameter("limit", "1000");
        urlBuilder.addQueryParameter("format", "json");
        // addQueryParameter percent-encodes its value, so the dates and magnitude can be passed as
        // given.
        urlBuilder.addQueryParameter("starttime", startTime);
        urlBuilder.addQueryParameter("endtime", endTime);
        urlBuilder.addQueryParameter("minmagnitude", String.valueOf(minMagnitude));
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
                // string() reads the whole body and closes it, which also releases the response.
                // Only the null-body branch needs an explicit close.
                return parse(body.string());
            } else {
                response.close();
            }
        } catch (final Exception e) {
            // Any failure ends here, including an exception thrown while parsing a single feature.
            // The caller then gets null, never a partial list.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parse the JSON response from the EMSC API.
     *
     * @param json String response from the server.
     * @return a Earthquake List with the content of the response.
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
            // With capitalization turned off, the place is lowercased and only its first letter
            // raised: "NORTHERN ITALY" becomes "Northern italy".
            if (!sharedPreferenceManager.isCapitalizeEnabled() && earthquake.getPlace() != null) {
                earthquake
                        .setPlace(StringUtils.capitalize(earthquake.getPlace().toLowerCase()));
            }
            // The raw UTC strings must be read before setTimeString and setUpdateTime below
            // overwrite them with display text.
            final Date dateTime =
                    DateManager.getDateFromUTCString(earthquake.getTimeString());
            final Date updateTime =
                    DateManager.getDateFromUTCString(earthquake.getUpdateTime());
            earthquake.setTimeMills(dateTime.getTime());
            earthquake.setUpdateMills(updateTime.getTime());
            earthquake.setTimeString(DateManager.
                    getStringFromDate(format, dateTime.getTime()));
            earthquake.setUpdateTime(DateManager.
                    getStringFromDate(format, updateTime.getTime()));
            final String statsDate = DateManager.getStringFromDate("yyyy-MM-dd",
                    dateTime.getTime());
            // statsDate and statsTime come from the same instant: a day like "2023-05-01" and a
            // two-digit hour like "07".
            final String statsTime = DateManager.getStringFromDate("HH",
                    dateTime.getTime());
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
