/*
 * Home-screen toggle for the seismograph service. A tap broadcasts ACTION_SWITCH_CLICK to this
 * provider: the first widget instance starts or stops the service and shows the icon for its new
 * state, and any other instances redraw from the current service state. The service broadcasts
 * ACTION_CONFIRMATION when it starts or stops, and onUpdate runs on system refreshes; both redraw
 * every instance through initialize(), so the icons settle on the actual service state.
 */
package com.talvetor.xhafe.earthquakepro.impl.seismograph;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.talvetor.xhafe.earthquakepro.R;

public class SeismographSwitchWidget extends AppWidgetProvider {
    public static final String ACTION_SWITCH_CLICK = "com.talvetor.xhafe.earthquakepro.ACTION_SWITCH_CLICK";
    public static final String ACTION_CONFIRMATION = "com.talvetor.xhafe.earthquakepro.ACTION_CONFIRMATION";

    /**
     * Toggles rather than just drawing: a running service is stopped and gets the inactive icon,
     * otherwise the service is started and gets the active icon. Because it changes service state,
     * only the click path calls it.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_switch);
        if (SeismographActivity.isSensorServiceRunning(context, SeismographService.class)) {
            //Set Icon
            views.setImageViewResource(R.id.switchImage, R.drawable.ic_widget_inactive);
            //Stop Service
            context.stopService(new Intent(context, SeismographService.class));
        } else {
            //Set Icon
            views.setImageViewResource(R.id.switchImage, R.drawable.ic_widget_active);
            //Start Service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a start from the background has to be a foreground-service start;
                // the service calls startForeground in onCreate to meet that.
                context.startForegroundService(new Intent(context, SeismographService.class));
            } else {
                context.startService(new Intent(context, SeismographService.class));
            }
        }

        Intent switchClick = new Intent(context, SeismographSwitchWidget.class);
        switchClick.setAction(ACTION_SWITCH_CLICK);
        // The click intent is attached again on every redraw because updateAppWidget replaces the
        // widget's views.
        views.setOnClickPendingIntent(R.id.switchImage, getPendingIntent(context, switchClick));

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Draws without side effects: the icon mirrors whether the service is running, and the click
     * intent is attached again.
     */
    static void initialize(Context context, AppWidgetManager appWidgetManager,
                           int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_switch);
        if (SeismographActivity.isSensorServiceRunning(context, SeismographService.class)) {
            views.setImageViewResource(R.id.switchImage, R.drawable.ic_widget_active);
        } else {
            views.setImageViewResource(R.id.switchImage, R.drawable.ic_widget_inactive);
        }

        Intent switchClick = new Intent(context, SeismographSwitchWidget.class);
        switchClick.setAction(ACTION_SWITCH_CLICK);
        views.setOnClickPendingIntent(R.id.switchImage, getPendingIntent(context, switchClick));

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass still routes standard widget broadcasts such as updates to onUpdate.
        super.onReceive(context, intent);

        if (intent != null && intent.getAction() != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, SeismographSwitchWidget.class));

            if (intent.getAction().equals(ACTION_SWITCH_CLICK)) {
                // Only index 0 toggles, so with widgets {5, 9} one tap flips the service once
                // through widget 5 and only redraws widget 9; toggling in every instance would
                // start and stop the service in turn.
                for (int i = 0; i < ids.length; i++) {
                    if (i == 0) {
                        updateAppWidget(context, appWidgetManager, ids[i]);
                    } else {
                        initialize(context, appWidgetManager, ids[i]);
                    }
                }
            } else if (intent.getAction().equals(ACTION_CONFIRMATION)) {
                for (int appWidgetId : ids) {
                    initialize(context, appWidgetManager, appWidgetId);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            initialize(context, appWidgetManager, appWidgetId);
        }
    }

    private static PendingIntent getPendingIntent(Context context, Intent intent) {
        // Truncating nanoTime gives each call its own request code, so click intents built for
        // different widgets do not overwrite each other.
        int requestID = (int) System.nanoTime();
        // The click intent targets this receiver, so it must be a broadcast
        return PendingIntent.getBroadcast(context, requestID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {

    }
}
