package com.almeto.common.impl.sources;

import android.content.Context;

import com.almeto.common.impl.DateManager;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.clients.HttpClient;
import com.almeto.common.impl.models.Earthquake;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

/**
 * A class to implement the IRIS API.
 */
public class Iris {

    /**
     * This class provider name.
     */
    public static final String ISO_NAME = "IRIS";

    /**
     * Context for the SharedPreferenceManager.
     */
    private final Context context;

    /**
     * Class constructor.
     *
     * @param context context to pass to the SharedPreferenceManager.
     */
    public Iris(final Context context) {
        this.context = context;
    }

    /**
     * Requests data to the IRIS API for a specific range of dates.
     *
     * @param minMagnitude minimum magnitude to filter the query.
     * @param startTime    start date to filter the query.
     * @param endTime      end date to filter the query.
     * @return an Earthquake list, or null if not possible to fetch the data.
     */
    public ArrayList<Earthquake> fetch(final String minMagnitude,
                                       final String startTime,
                                       final String endTime) {
        final String requestUrl = String.format(
                "%s/fdsnws/event/1/query", "https://service.iris.edu");
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(requestUrl).newBuilder();
        urlBuilder.addQueryParameter("limit", "1000");
        // The text format gives one header line, then one pipe-separated line per event, which
        // parse reads by column position.
        urlBuilder.addQueryParameter("format", "text");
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
                // string() reads the whole body and closes it, releasing the response.
                return parse(body.string());
            } else {
                response.close();
            }
        } catch (final Exception e) {
            // Any failure ends here, including a bad number or a short line in parse. The caller
            // then gets null, never a partial list.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parse the pipe-separated text response from the IRIS API.
     *
     * @param responseBody String response from the server.
     * @return a Earthquake list with the content of the response.
     */
    private ArrayList<Earthquake> parse(final String responseBody) {

        final SharedPreferenceManager sharedPreferenceManager =
                SharedPreferenceManager.getInstance(context);
        String format = sharedPreferenceManager.getDateFormat();
        final ArrayList<Earthquake> list = new ArrayList<>();
        // An empty body splits into a single empty record, and split drops trailing empty lines.
        // Either way the loop adds nothing.
        final String[] records = responseBody.split("\\n");
        // the first line is the header
        for (int i = 1; i < records.length; i++) {
            // Columns used are 1 time, 2 latitude, 3 longitude, 4 depth, 10 magnitude and 12
            // place. Column 0 is passed through unchanged.
            final String[] info = records[i].split("\\|");
            final double lat = Double.parseDouble(info[2]);
            final double lon = Double.parseDouble(info[3]);
            final double mag = Double.parseDouble(info[10]);
            final double depth = Double.parseDouble(info[4]);
            final Date dateTime = DateManager.getDateFromUTCString(info[1]);
            final String time = DateManager.getStringFromDate(format, dateTime.getTime());
            final String statsDate = DateManager.getStringFromDate("yyyy-MM-dd",
                    dateTime.getTime());
            final String statsTime = DateManager.getStringFromDate("HH",
                    dateTime.getTime());
            final String place;
            // With capitalization turned off, the place is lowercased and only its first letter
            // raised: "NORTHERN ITALY" becomes "Northern italy".
            if (!sharedPreferenceManager.isCapitalizeEnabled() && info[12] != null) {
                place = StringUtils.capitalize(info[12].toLowerCase());
            } else {
                place = info[12];
            }
            // The same formatted time fills both the time and update text, because no update time
            // is read from the line.
            list.add(new Earthquake(info[0], mag, depth, lat, lon, place, time, time,
                    null, statsDate, statsTime, ISO_NAME, format, dateTime.getTime()));
        }
        return list;
    }
}
