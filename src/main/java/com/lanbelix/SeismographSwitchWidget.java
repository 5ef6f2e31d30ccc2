/*
 * Draws a one-button home-screen widget that starts or stops a background monitoring service and
 * redraws every placed copy. Each tap sends ACTION_SWITCH_CLICK back to this provider. onReceive
 * then toggles the service through updateAppWidget for the first widget ID and redraws the others
 * with initialize, which only reads SeismographService.isRunning. onUpdate and ACTION_CONFIRMATION
 * also go through initialize, so there the icon is read from the service's state.
 */
package com.lanbelix;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.lanbelix.R;

/**
 * Home-screen switch that starts or stops SeismographService. An ACTION_CONFIRMATION broadcast
 * redraws the icon from the real state; this version's SeismographService does not send one.
 */
public class SeismographSwitchWidget extends AppWidgetProvider {
    public final static String ACTION_SWITCH_CLICK = "com.lanbelix.ACTION_SWITCH_CLICK";
    public final static String ACTION_CONFIRMATION = "com.lanbelix.ACTION_CONFIRMATION";

    /**
     * Toggles the service and draws the icon for the state it is being moved to. A running service
     * gets the inactive icon and is stopped; a stopped one gets the active icon and is started.
     * From Android O a background start must use startForegroundService, which obliges the service
     * to call startForeground shortly after.
     */
    protected static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId){
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_switch);
        boolean isSensorEnabled = SeismographService.isRunning(context);
        if(isSensorEnabled) {
            views.setImageViewResource(R.id.switchImage, R.drawable.ic_widget_inactive);
            context.stopService(new Intent(context, SeismographService.class));
        } else {
            views.setImageViewResource(R.id.switchImage, R.drawable.ic_widget_active);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(new Intent(context, SeismographService.class));
            else
                context.startService(new Intent(context, SeismographService.class));
        }
        // The click intent is set again on every redraw because updateAppWidget replaces the whole
        // RemoteViews, and a view without it would no longer respond to taps.
        Intent intent = new Intent(context, SeismographSwitchWidget.class);
        intent.setAction(ACTION_SWITCH_CLICK);
        views.setOnClickPendingIntent(R.id.switchImage, getPendingIntent(context, intent));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Redraws one widget from the service's current state without starting or stopping anything.
     */
    protected static void initialize(Context context, AppWidgetManager appWidgetManager, int appWidgetId){
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_switch);
        boolean isSensorEnabled = SeismographService.isRunning(context);
        if(isSensorEnabled)
            views.setImageViewResource(R.id.switchImage, R.drawable.ic_widget_active);
        else
            views.setImageViewResource(R.id.switchImage, R.drawable.ic_widget_inactive);
        Intent intent = new Intent(context, SeismographSwitchWidget.class);
        intent.setAction(ACTION_SWITCH_CLICK);
        views.setOnClickPendingIntent(R.id.switchImage, getPendingIntent(context, intent));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still dispatches the standard widget broadcasts, such as the update that
        // reaches onUpdate.
        super.onReceive(context, intent);
        if(intent == null || intent.getAction() == null)
            return;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, SeismographSwitchWidget.class);
        // With no widget placed this array is empty, so a click toggles nothing.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        if(intent.getAction().equals(ACTION_SWITCH_CLICK)){
            // One tap toggles the service once; the other widgets are only redrawn.
            for (int i = 0; i < appWidgetIds.length; i++)
                if (i == 0)
                    updateAppWidget(context, appWidgetManager, appWidgetIds[i]);
                else
                    initialize(context, appWidgetManager, appWidgetIds[i]);
        } else if(intent.getAction().equals(ACTION_CONFIRMATION)){
            for (int appWidgetId : appWidgetIds)
                initialize(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds)
            initialize(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    private static PendingIntent getPendingIntent(Context context, Intent intent){
        // A request code from System.nanoTime makes a separate PendingIntent per call instead of
        // updating a shared one. FLAG_IMMUTABLE is required by newer Android versions.
        return PendingIntent.getBroadcast(context, (int)System.nanoTime(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
