/*
 * Handles push messages and topic subscriptions for earthquake and tsunami alerts. Each incoming
 * data payload is parsed into Data and dispatched on its action. Felt and comment events are
 * rebroadcast inside the app unless this device sent them, and tsunami statements are posted as
 * notifications. Earthquakes are notified only after passing either the saved position filters or
 * the global magnitude and update settings. setupNotification builds and posts the notification,
 * creating the channel first on Android O and later, and setupAlerts matches topic subscriptions
 * to preferences and runs again whenever a new token is issued.
 */
package com.talvetor.xhafe.earthquakepro.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.activities.DetailActivity;
import com.talvetor.xhafe.earthquakepro.database.DatabaseAdapter;
import com.talvetor.xhafe.earthquakepro.fragments.DetailFragment;
import com.talvetor.xhafe.earthquakepro.objects.Data;
import com.talvetor.xhafe.earthquakepro.objects.Earthquake;
import com.talvetor.xhafe.earthquakepro.objects.Filter;
import com.talvetor.xhafe.earthquakepro.utils.SharedPreferenceManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MessageService extends FirebaseMessagingService {

    /**
     * Channel ID shared by setupChannel and the Android O and later notification builder; both
     * must use the same value.
     */
    public static final String ID = "importance_01";

    public static final String ACTION_EARTHQUAKE = "com.talvetor.xhafe.earthquake.ACTION_OPEN_EARTHQUAKE";

    public static final String ACTION_TSUNAMI = "com.talvetor.xhafe.earthquake.ACTION_OPEN_ALERT";

    public static final String ACTION_COMMENT = "com.talvetor.xhafe.earthquake.ACTION_COMMENT";
    public static final String ACTION_FELT = "com.talvetor.xhafe.earthquake.ACTION_FELT";

    public static final String TOPIC_EARTHQUAKES_USGS = "earthquake-alerts-usgs-v2";
    public static final String TOPIC_EARTHQUAKES_EMSC = "earthquake-alerts-emsc-v2";
    public static final String TOPIC_EARTHQUAKES_INGV = "earthquake-alerts-ingv-v2";
    public static final String TOPIC_EARTHQUAKES_GEONET = "earthquake-alerts-geonet-v2";
    public static final String TOPIC_EARTHQUAKES_IRIS = "earthquake-alerts-iris-v2";

    public static final String TOPIC_TSUNAMI = "tsunami-ioc";

    /**
     * Holds the last icon name a message supplied; messages without an icon reuse it, starting
     * from this default.
     */
    private String icon = "ic_device_multitrack_audio_white";
    private Gson gson = new Gson();
    private static final String DRAWABLE = "drawable";
    private static final String UPDATE = "update";


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Topic subscriptions belong to the registration token, so they are applied again from the
        // saved preferences.
        setupAlerts(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        SharedPreferenceManager preferences = SharedPreferenceManager.getInstance(this);

        final String action;

        // The payload map is rendered as text and Gson reads that text into Data; the same text is
        // later passed to the notification as its message extra.
        final String json = message.getData().toString();
        final Data data = gson.fromJson(json, Data.class);

        if (data.action != null) {

            action = data.action;

            switch (action) {

                case ACTION_FELT:
                case ACTION_COMMENT:
                    // Notifying only if this action is not from this device
                    if (!DetailFragment.getDeviceID(this).equals(data.message.userID)) {
                        Intent intent = new Intent(this, DetailActivity.class);
                        intent.setAction(data.action);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                    break;

                case ACTION_TSUNAMI:
                    // Only the statement text, not the raw payload, becomes the notification
                    // extra, and nothing is posted when the statement is missing.
                    if (data.message.statement != null) {
                        setupNotification(data, data.message.statement);
                    }

                    break;

                case ACTION_EARTHQUAKE:

                    // Checking if we are filtering also by position
                    if (preferences.isFilterByPositionEnabled()) {

                        // Checking if the JSON quake is within the distance, and magn >= magn chosen
                        if (filterByDistance(data)) {
                            setupNotification(data, json);
                        }

                        // No position filtering
                    } else {

                        /*
                         * Different cases:
                         * 1: action != null and != update, so check if magnitude >= thresholdmag
                         * 2: otherwise, only if ReceiveUpdates is enabled
                         *    and if mag >= thresholdmag
                         */

                        // Same as 1
                        if ((data.message.action != null && !data.message.action.equals(UPDATE))
                                ||
                                // Same as 2, check if enabled
                                preferences.isReceiveUpdatesEnabled()) {

                            // Now check if mag >= thresholdmagnitude
                            if (data.message.data.properties.mag >= preferences.getMagnitudeThresholdAlerts())
                                setupNotification(data, json);
                        }
                    }
                    break;
            }

        }

    }

    private boolean filterByDistance(Data data) {

        DatabaseAdapter.getInstance(getApplicationContext());
        ArrayList<Filter> filters = DatabaseAdapter.getEnabledAlerts();

        // Returns true at the first filter that passes all three tests; with no enabled filters
        // nothing is notified.
        for (int i = 0; i < filters.size(); i++) {

            // Checking if the JSON quake is within the distance, and magn >= magn chosen
            if (Earthquake.distanceBetweenTwoPoints(
                    data.message.data.geometry.coordinates[1],
                    data.message.data.geometry.coordinates[0],
                    filters.get(i).latitude,
                    filters.get(i).longitude, 0, 0) <= filters.get(i).distance * 1000

                    && (filters.get(i).magnitude <= data.message.data.properties.mag)
                    // Also check if this is an update and updates are enabled in the Filter
                    && ((data.message.action != null && !data.message.action.equals(UPDATE)) || filters.get(i).updates))

                return true;
        }

        return false;
    }

    private void setupNotification(Data data, String json) {

        // Setting up Intent
        Intent notificationIntent = new Intent();
        // The click action from the payload chooses which activity handles the tap, and the
        // message extra carries the text passed in.
        notificationIntent.setAction(data.notification.click_action);
        notificationIntent.putExtra("message", json);

        notificationIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri soundAlertsUri = SharedPreferenceManager.getInstance(this).getSoundAlertsUri();
        if (data.notification.icon != null)
            icon = data.notification.icon;

        Notification.Builder mBuilder;

        // From Android O the channel supplies sound, lights, vibration and importance, so the
        // channel is created before the builder that names it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            setupChannel(this, soundAlertsUri);
            mBuilder = new Notification.Builder(this, ID);
        } else
            mBuilder = new Notification.Builder(this);

        // Below O these builder settings take the place of the channel's importance and sound.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            mBuilder.setSound(soundAlertsUri);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // On Lollipop and later this call replaces the sound set above and passes no audio
            // attributes.
            mBuilder.setSound(soundAlertsUri, null);
            mBuilder.setColor(getResources().getColor(R.color.colorAccent));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            mBuilder.setShowWhen(true);

        mBuilder.setLights(getResources().getColor(R.color.colorAccent), 0, 0);

        // The icon name is resolved to a drawable ID at runtime. The millisecond clock cast to int
        // is the request code here and the notification ID below, so each alert gets its own
        // pending intent and its own notification instead of replacing an earlier one.
        mBuilder.setSmallIcon(getResources().getIdentifier(icon, DRAWABLE, this.getPackageName()))
                .setContentIntent(
                        PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
                                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle(data.notification.title)
                .setContentText(data.notification.body)
                .setAutoCancel(true)
                .setOngoing(false);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (manager != null) {
            manager.notify((int) System.currentTimeMillis(), mBuilder.build());
        }
    }

    /**
     * Subscribes to each source topic whose preference is on and unsubscribes from the others,
     * then does the same for the tsunami topic; the source topics are changed only while
     * earthquake alerts are enabled.
     */
    public static void setupAlerts(Context context) {

        SharedPreferenceManager preferences = SharedPreferenceManager.getInstance(context);

        // Managing Earthquakes Alerts
        if (preferences.isEarthquakeAlertsEnabled()) {

            // USGS
            if (preferences.isUSGSEnabled()) {
                FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_USGS);
            } else {

                FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_USGS);
            }

            // EMSC
            if (preferences.isEMSCEnabled()) {
                FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_EMSC);
            } else {

                FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_EMSC);
            }

            // INGV
            if (preferences.isINGVEnabled()) {
                FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_INGV);
            } else {

                FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_INGV);
            }

            // GEONET
            if (preferences.isGeoNetEnabled()) {
                FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_GEONET);
            } else {

                FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_GEONET);
            }

            // IRIS
            if (preferences.isIRISEnabled()) {
                FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_IRIS);
            } else {

                FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_IRIS);
            }
        }

        // Managing Tsunami Alerts
        if (preferences.isTsunamiAlertsEnabled()) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_TSUNAMI);
        } else {

            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_TSUNAMI);
        }
    }

    /**
     * Does nothing below Android O. After a channel is created, the platform keeps its sound,
     * importance and vibration, so later calls with the same ID leave those settings as they were
     * first set.
     */
    public static void setupChannel(Context context, Uri sound) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(
                    ID, context.getString(R.string.channel_name), importance);

            channel.setDescription(context.getString(R.string.channel_description));

            channel.enableLights(true);

            channel.setSound(sound, null);

            channel.setLightColor(ContextCompat.getColor(context, R.color.colorAccent));

            channel.enableVibration(true);

            channel.setVibrationPattern(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});

            if (manager != null) {
                manager.createNotificationChannel(channel);
            }

        }
    }
}
