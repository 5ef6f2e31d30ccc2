/*
 * A home-screen widget that starts or stops SeismographService when its image is tapped, and keeps
 * every placed copy showing whether the service runs. Each tap is sent back to this provider as an
 * ACTION_SWITCH_CLICK broadcast. onReceive then toggles the service once, through the first widget
 * id, and redraws the other widgets from the service's state. initialize only reads that state,
 * while updateAppWidget flips the service and draws the icon for the state it is switching to.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.SeismographService;

public class SeismographSwitchWidget extends AppWidgetProvider {
    public static final String ACTION_SWITCH_CLICK = "com.talvetor.xhafe.earthquakepro.ACTION_SWITCH_CLICK";
    public static final String ACTION_CONFIRMATION = "com.talvetor.xhafe.earthquakepro.ACTION_CONFIRMATION";

    /**
     * Draws the icon for the state being switched to, not the state just checked: a running
     * service is stopped and shown inactive.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_switch);

        if (SeismographActivity.isSensorServiceRunning(context, SeismographService.class)) {
            views.setImageViewResource(R.id.switchImage, R.drawable.ic_widget_inactive);
            context.stopService(new Intent(context, SeismographService.class));
        } else {
            views.setImageViewResource(R.id.switchImage, R.drawable.ic_widget_active);
            // From Android O (API 26) on, a service started this way must be started with
            // startForegroundService; older releases use plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, SeismographService.class));
            } else
                context.startService(new Intent(context, SeismographService.class));
        }
        // The click handler is set again because this RemoteViews is built from scratch and
        // replaces the widget's earlier views.
        views.setOnClickPendingIntent(R.id.switchImage, getPendingSelfIntent(context));

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Redraws the icon from the service's current state without changing it, so a running service
     * shows active.
     */
    static void initialize(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_switch);

        if (SeismographActivity.isSensorServiceRunning(context, SeismographService.class)) {
            views.setImageViewResource(R.id.switchImage, R.drawable.ic_widget_active);
        } else {
            views.setImageViewResource(R.id.switchImage, R.drawable.ic_widget_inactive);
        }
        views.setOnClickPendingIntent(R.id.switchImage, getPendingSelfIntent(context));

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    protected static PendingIntent getPendingSelfIntent(Context context) {
        Intent intent = new Intent(context, SeismographSwitchWidget.class);
        intent.setAction(ACTION_SWITCH_CLICK);
        // Every widget gets the same broadcast with no widget id in it, so onReceive cannot tell
        // which copy was tapped and refreshes all of them.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still routes standard widget broadcasts, such as updates, to onUpdate.
        super.onReceive(context, intent);

        if (intent != null && intent.getAction() != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, SeismographSwitchWidget.class);
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            if (intent.getAction().equals(ACTION_SWITCH_CLICK)) {
                for (int i = 0; i < allWidgetIds.length; i++) {
                    // Only index 0 toggles. With two widgets, toggling for each would start the
                    // service and then stop it again. With no widgets placed, nothing is toggled.
                    if (i == 0) {
                        updateAppWidget(context, appWidgetManager, allWidgetIds[i]);
                    } else {
                        initialize(context, appWidgetManager, allWidgetIds[i]);
                    }
                }
            } else if (intent.getAction().equals(ACTION_CONFIRMATION)) {
                for (int appWidgetId : allWidgetIds) {
                    initialize(context, appWidgetManager, appWidgetId);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // System update requests only redraw, so adding a widget or a periodic update never
            // starts or stops the service.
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
