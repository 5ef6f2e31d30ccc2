/*
 * Registers Android notification channels for three fixed ids, each with a localised name and
 * description from resources and the same high-importance, green-light, vibrating settings. Any
 * other id throws IllegalArgumentException. NotificationChannel exists only from API level 26, and
 * no version check is made here, so callers must make it.
 */
package com.lanbelix;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

public final class NotificationChannelFactory {

    /**
     * These ids are what the system stores channels under; a changed id registers a separate
     * channel next to the old one.
     */
    public static final String CHANNEL_ID_EARTHQUAKES = "com.example.earthquakepro.CHANNEL_EARTHQUAKES";
    public static final String CHANNEL_ID_TSUNAMIS = "com.example.earthquakepro.CHANNEL_TSUNAMIS";
    public static final String CHANNEL_ID_SEISMOGRAPH = "com.example.earthquakepro.CHANNEL_SEISMOGRAPH";

    public static void create(String channelId, Context context) {
        if (CHANNEL_ID_EARTHQUAKES.equals(channelId)) {
            final String channelName = context.getString(R.string.earthquake);
            final String channelDescription = context.getString(R.string.earthquakes_notifications);
            createChannel(context, channelId, channelName, channelDescription);
        } else if (CHANNEL_ID_TSUNAMIS.equals(channelId)) {
            final String channelName = context.getString(R.string.tsunami);
            final String channelDescription = context.getString(R.string.tsunamis_notifications);
            createChannel(context, channelId, channelName, channelDescription);
        } else if (CHANNEL_ID_SEISMOGRAPH.equals(channelId)) {
            final String channelName = context.getString(R.string.seismograph);
            final String channelDescription = context.getString(R.string.monitoring_hint);
            createChannel(context, channelId, channelName, channelDescription);
        } else {
            throw new IllegalArgumentException("Unexpected value: " + channelId);
        }
    }

    /**
     * Re-creating an existing channel id is allowed, but the system keeps the user's settings and
     * only updates name and description, so changes to importance, lights or vibration here do not
     * reach channels already created.
     */
    private static void createChannel(Context context, String channelId, String channelName, String channelDescription) {
        final int importance = NotificationManager.IMPORTANCE_HIGH;
        final NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setDescription(channelDescription);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        // Alternating off and on durations in milliseconds, starting with a wait: 100 off, 200 on,
        // 300 off, 400 on and so on, 2800 ms in total.
        final long[] vibrationPattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
        notificationChannel.setVibrationPattern(vibrationPattern);
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

}
