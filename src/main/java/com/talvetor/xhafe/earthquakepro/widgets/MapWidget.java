/*
 * Home-screen widget that shows a map image with a marker for each fetched earthquake. An update
 * broadcast, or the widget's own refresh action, records the widget ids and starts
 * WidgetFetchTask. Its completion callback stores the list and starts a background thread, which
 * builds a static-map URL from the coordinates, downloads and decodes the image, and pushes it to
 * every recorded widget id. The fields context, appWidgetManager, appWidgetIds and records are set
 * by the broadcast callbacks before the fetch starts and are read later on the download thread.
 */
package com.talvetor.xhafe.earthquakepro.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.views.MainActivity;

import java.util.ArrayList;

public class MapWidget extends AppWidgetProvider implements WidgetFetchTask.OnResultsTaskCompleted {
    /**
     * Custom action that the refresh button broadcasts back to this provider to force a new fetch.
     */
    public static final String UPDATE_SELF = "com.talvetor.xhafe.earthquakepro.UPDATE_SELF_MAP";
    /**
     * Base request for a static map; getMapEventsTask appends the size, the markers and,
     * optionally, a map type.
     */
    private final static String URL = "http://maps.google.com/maps/api/staticmap?autoscale=2&scale=2&format=jpg&visual_refresh=true";
    private final static String SIZE = "&size=500x400";
    private final static String HYBRID = "hybrid";
    /**
     * Marker-style prefix; each earthquake adds its own location after it, preceded by
     * SIMBOL_VALUE, a percent-encoded pipe.
     */
    private final static String MARKER_Q_PART = "&markers=size:mid%7Clabel:Zoom%7Cshadow:true";
    private final static String SIMBOL_VALUE = "%7C";
    private final static String SIMBOL_VIRG = ",";
    private final static String MAPTYPE = "&maptype=";
    /**
     * Holds the last URL built; the download thread writes this static field.
     */
    private static String URL_TEMP;
    private AppWidgetManager appWidgetManager;
    private ArrayList<Earthquake> records;
    private int[] appWidgetIds;
    private Context context;

    @SuppressLint("SimpleDateFormat")
    void updateAppWidget(Context context) {
        this.context = context;
        new WidgetFetchTask(context, this).execute();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Actions other than the standard update and UPDATE_SELF go only to the base class.
        if (intent != null && intent.getAction() != null) {
            appWidgetManager = AppWidgetManager.getInstance(context);

            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    || intent.getAction().equals(MapWidget.UPDATE_SELF)) {

                // Asks the manager for every placed instance of this provider, because the
                // self-sent broadcast carries only an action and no widget ids.
                appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MapWidget.class));

                updateAppWidget(context);
            }
        }

        // Lets the base class dispatch its own callbacks, such as onEnabled and onDisabled.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        this.context = context;
        // Stores the ids and the manager given by the system so the download thread can later
        // update these instances.
        this.appWidgetIds = appWidgetIds;
        this.appWidgetManager = appWidgetManager;

        updateAppWidget(context);
    }

    @Override
    public void onEnabled(Context context) {
        this.context = context;
        // Starts with an empty list when the first instance is placed.
        records = new ArrayList<>();
    }

    @Override
    public void onDisabled(Context context) {
        this.context = context;
        // Empties the list when the last instance is removed.
        if (records != null)
            records.clear();
    }

    @Override
    public void onResultTaskCompleted(ArrayList<Earthquake> data) {
        // Replaces the list with the fetched data, which may be null; in that case the thread
        // returns without touching the widget.
        this.records = data;

        getMapEventsTask();
    }

    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, MapWidget.class);
        intent.setAction(action);
        // Broadcast back to this provider with request code 0 and no flags.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    private void getMapEventsTask() {
        // Network download and decoding run on this new thread, not on the thread that delivered
        // the callback.
        Thread parserThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (records == null)
                    return;

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(URL);
                stringBuilder.append(SIZE);
                stringBuilder.append(MARKER_Q_PART);

                // Appends each record as "|lat,lon" after the marker prefix, one marker per
                // record; for example, a record with lat 10.5 and lon 20.25 adds %7C10.5,20.25.
                for (int i = 0; i < records.size(); i++) {
                    stringBuilder.append(SIMBOL_VALUE);
                    stringBuilder.append(records.get(i).lat);
                    stringBuilder.append(SIMBOL_VIRG);
                    stringBuilder.append(records.get(i).lon);
                }

                // Switches to the hybrid map type only when the maptype preference is true;
                // otherwise the request names no map type.
                if (settings.getBoolean(context.getString(R.string.maptype_key), false)) {
                    stringBuilder.append(MAPTYPE);
                    stringBuilder.append(HYBRID);
                }

                URL_TEMP = stringBuilder.toString();
                try {
                    // The finally block closes the stream even if decoding throws.
                    final java.io.InputStream in = new java.net.URL(URL_TEMP).openStream();
                    final Bitmap bm;
                    try {
                        bm = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }

                    // A null bitmap means the response could not be decoded, and the widget is
                    // then left as it was.
                    if(bm != null) {
                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_map);

                        remoteViews.setImageViewBitmap(R.id.mapImage, bm);

                        // Create an Intent to launch MainActivity
                        Intent mapPendingIntent = new Intent(context, MainActivity.class);
                        // Tapping the map opens MainActivity with this action; FLAG_UPDATE_CURRENT
                        // replaces the extras of a matching existing PendingIntent.
                        mapPendingIntent.setAction("com.talvetor.xhafe.earthquakepro.ACTION_MAP");
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                                mapPendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // Shows the refresh button and hides the progress bar, ending the loading
                        // state.
                        remoteViews.setViewVisibility(R.id.refresh, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.progressBar, View.GONE);

                        // Attach an on-click listener to the image
                        remoteViews.setOnClickPendingIntent(R.id.mapImage, pendingIntent);
                        // The refresh button broadcasts UPDATE_SELF, which re-enters onReceive and
                        // starts a new fetch.
                        remoteViews.setOnClickPendingIntent(R.id.refresh, getPendingSelfIntent(context, UPDATE_SELF));

                        // The same RemoteViews is pushed to each stored widget id.
                        for (int widgetId : appWidgetIds)
                            appWidgetManager.updateAppWidget(widgetId, remoteViews);
                    }
                } catch (Exception e) {
                    // Any network or decode failure is only logged, so the widget keeps its
                    // previous image.
                    e.printStackTrace();
                }
            }
        });
        parserThread.start();
    }
}
