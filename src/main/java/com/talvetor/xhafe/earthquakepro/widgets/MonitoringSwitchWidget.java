/*
 * Home-screen switch widget that starts or stops the seismograph monitoring service and shows an
 * icon for its state. A tap broadcasts ACTION_SWITCH_CLICK back to this provider, which toggles
 * the service and flips the icon. System updates and ACTION_CONFIRMATION only redraw each instance
 * to match whether the service is running. No state is kept here: each path asks
 * SeismographActivity.isSensorServiceRunning.
 */
package com.talvetor.xhafe.earthquakepro.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.MonitoringReceiver;
import com.talvetor.xhafe.earthquakepro.controllers.SeismographService;
import com.talvetor.xhafe.earthquakepro.views.SeismographActivity;

public class MonitoringSwitchWidget extends AppWidgetProvider {
    public static final String ACTION_SWITCH_CLICK = "com.talvetor.xhafe.earthquakepro.ACTION_SWITCH_CLICK";
    public static final String ACTION_CONFIRMATION = "com.talvetor.xhafe.earthquakepro.ACTION_CONFIRMATION";

    /**
     * Toggles the service. If it is running, it is stopped and the inactive icon is shown;
     * otherwise a start action is broadcast to MonitoringReceiver and the active icon is shown.
     * The icon shows the requested state, not a confirmed one.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_switch);

        // Determine whether monitoring service is active:
        if (SeismographActivity.isSensorServiceRunning(context, SeismographService.class)) {
            views.setImageViewResource(R.id.switchImage, R.drawable.ic_widget_inactive);
            context.stopService(new Intent(context, SeismographService.class));
        } else {
            views.setImageViewResource(R.id.switchImage, R.drawable.ic_widget_active);
            Intent broadcastIntent = new Intent(context, MonitoringReceiver.class);
            broadcastIntent.setAction("com.talvetor.xhafe.earthquake.ACTION_SERVICE_START");
            context.sendBroadcast(broadcastIntent);
        }

        views.setOnClickPendingIntent(R.id.switchImage,
                getPendingSelfIntent(context, ACTION_SWITCH_CLICK));

        // Updates by component name, so every placed instance of this widget gets the new view at
        // once.
        appWidgetManager.updateAppWidget(new ComponentName(context, MonitoringSwitchWidget.class),
                views);
    }

    /**
     * Redraws one instance from the current service state without starting or stopping anything.
     */
    static void initialize(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_switch);

        // Determine whether monitoring service is active:
        if (SeismographActivity.isSensorServiceRunning(context, SeismographService.class)) {
            views.setImageViewResource(R.id.switchImage, R.drawable.ic_widget_active);
        } else {
            views.setImageViewResource(R.id.switchImage, R.drawable.ic_widget_inactive);
        }

        views.setOnClickPendingIntent(R.id.switchImage,
                getPendingSelfIntent(context, ACTION_SWITCH_CLICK));

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Broadcast back to this provider with request code 0; both drawing methods attach it, so a
     * tap reaches onReceive as ACTION_SWITCH_CLICK.
     */
    protected static PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, MonitoringSwitchWidget.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the standard widget broadcasts first, including dispatch to
        // onUpdate.
        super.onReceive(context, intent);
        if (intent != null && intent.getAction() != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                    MonitoringSwitchWidget.class));

            if (intent.getAction().equals(ACTION_SWITCH_CLICK)) {
                // Toggles once, and only when at least one instance is placed; the component-wide
                // update in updateAppWidget covers the other instances.
                if (appWidgetIds.length > 0) {
                    updateAppWidget(context, appWidgetManager, appWidgetIds[0]);
                }
            } else if (intent.getAction().equals(ACTION_CONFIRMATION)) {
                // The confirmation redraws each instance from the actual service state.
                for (int appWidgetId : appWidgetIds) {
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

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
