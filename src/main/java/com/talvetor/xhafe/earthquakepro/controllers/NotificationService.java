/*
 * Turns incoming push messages into local broadcasts or system notifications, and keeps the
 * device's topic subscriptions in step with the user's preferences. Each message's data map is
 * parsed by Gson into a Data object and routed by its action. Comment and felt actions become
 * in-app broadcasts. Earthquake actions pass an age check and then a distance or magnitude filter
 * before showNotification runs. Tsunami actions show their statement text. The static setup
 * methods subscribe or unsubscribe each topic, and onNewToken reruns them.
 */
package com.talvetor.xhafe.earthquakepro.controllers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.models.Data;
import com.talvetor.xhafe.earthquakepro.models.Geometry;
import com.talvetor.xhafe.earthquakepro.models.Place;
import com.talvetor.xhafe.earthquakepro.models.Secure;
import com.talvetor.xhafe.earthquakepro.views.DetailActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings({"ConstantConditions", "NotificationTrampoline"})
public class NotificationService extends FirebaseMessagingService {

    // The switch in onMessageReceived matches these exact strings against the payload's action,
    // and the same value becomes the broadcast intent's action.
    public static final String ACTION_FELT = "com.talvetor.xhafe.earthquake.ACTION_FELT"; // do not change!
    public static final String ACTION_COMMENT = "com.talvetor.xhafe.earthquake.ACTION_COMMENT"; // do not change!
    public static final String ACTION_EARTHQUAKE = "com.talvetor.xhafe.earthquake.ACTION_OPEN_EARTHQUAKE"; // do not change!
    public static final String ACTION_TSUNAMI = "com.talvetor.xhafe.earthquake.ACTION_OPEN_ALERT"; // do not change!
    public static final String CHANNEL_ID = "com.talvetor.xhafe.earthquakepro.notification.CHANNEL_ID_NOTIFICATIONS";

    // Each earthquake topic is subscribed only while both the global earthquake alert switch and
    // the matching provider flag in preferences are on.
    public static final String TOPIC_EARTHQUAKES_USGS = "earthquake-alerts-usgs-v2";
    public static final String TOPIC_EARTHQUAKES_EMSC = "earthquake-alerts-emsc-v2";
    public static final String TOPIC_EARTHQUAKES_GEONET = "earthquake-alerts-geonet-v2";
    public static final String TOPIC_EARTHQUAKES_IRIS = "earthquake-alerts-iris-v2";
    public static final String TOPIC_EARTHQUAKES_INGV = "earthquake-alerts-ingv-v2";
    public static final String TOPIC_TSUNAMI = "tsunami-ioc";

    private Gson gson;

    /**
     * Default constructor
     */
    public NotificationService() {
        // A single Gson instance is built here and reused for every message this service parses.
        gson = new Gson();
    }

    /**
     * Called if the FCM registration token is updated.
     * This may occur if  ID has been deleted by the
     * user.
     *
     * @param token
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // A new token gets no subscriptions carried over, so every topic is re-evaluated against
        // the current preferences.
        setupAlerts(this);
    }

    /**
     * Handles receiving push notifications when app is in
     * foreground or background,
     *
     * @param message
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);

        final Logger LOG = LoggingManger.getInstance();
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(this);

        // The string form of the data map is what gets parsed. For earthquake alerts the same
        // string is also handed to showNotification as the intent's message extra.
        String input = message.getData().toString();
        Data data = gson.fromJson(input, Data.class);
        // Messages with no action are dropped without any notification or broadcast.
        if (data.action != null) {
            switch (data.action) {
                case ACTION_COMMENT:
                case ACTION_FELT:
                    // Reports whose userID equals this device's ID are not rebroadcast, so a
                    // device is not told about its own felt report or comment.
                    if (!Secure.getDeviceID(this).equals(data.message.userID)) {
                        Intent i = new Intent(this, DetailActivity.class);
                        i.setAction(data.action);
                        // The broadcast stays inside this app's process. It carries only the
                        // action, not the message body.
                        LocalBroadcastManager.getInstance(NotificationService.this)
                                .sendBroadcast(i);
                    }
                    break;

                case ACTION_EARTHQUAKE:
                    long maxDelta = prefs.getDeltaTimeAlertsInMs();
                    // The event time is read as a UTC string with six fractional-second digits and
                    // turned into epoch milliseconds.
                    long eventTime = DateManager
                            .getDateFromUTCString(
                                    "yyyy-MM-dd'T'HH:mm:ss.SSSSSS",
                                    data.message.data.properties.getTimeString())
                            .getTime();

                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    long currentTime = cal.getTimeInMillis();
                    // For example, an event at 12:00:00 UTC received at 12:05:00 UTC gives a delta
                    // of 300000 ms. It passes only if the stored maximum is strictly greater than
                    // that.
                    long delta = currentTime - eventTime;
                    LOG.log(Level.INFO, String.format("Max delta: %s, eventTime: %s, currentTime: %s, delta: %s",
                            maxDelta,
                            eventTime,
                            currentTime,
                            delta));

                    if (delta < maxDelta) {
                        // Getting list of the alerts  selected by the user and filter by them
                        if (prefs.isFilterByPositionEnabled()) {
                            if (filterByDistance(data)) {
                                showNotification(data, input);
                            }
                        } else {
                            // With a threshold of 4.5, an event of magnitude 4.5 is shown, because
                            // the comparison is inclusive. The inner message must also carry an
                            // action.
                            if (data.message.action != null) {
                                if (data.message.data
                                        .properties
                                        .getMag() >= prefs.getMagnitudeThresholdAlerts()) {
                                    showNotification(data, input);
                                }
                            }
                        }
                    }
                    break;

                case ACTION_TSUNAMI:
                    if (data.message.statement != null) {
                        // Tsunami notifications carry the statement text as their extra instead of
                        // the raw payload string.
                        showNotification(data, data.message.statement);
                    }
                    break;
            }
        }
    }

    /**
     * Filter in function of the distance from ayn of the user location given
     *
     * @param data
     * @return a boolean value.
     */
    private boolean filterByDistance(Data data) {
        // The return value is discarded; the call is made before the static query that follows.
        DatabaseAdapter.getInstance(getApplicationContext());
        ArrayList<Place> places = DatabaseAdapter.getEnabledAlerts();
        // Finding this alert is in the distance I have given
        for (int i = 0; i < places.size(); i++) {
            // Coordinates follow GeoJSON order, longitude then latitude, so index 1 is the
            // latitude. The two trailing zeros are elevations.
            double distance = Geometry.distanceBetweenTwoPoints(
                    data.message.data.geometry.coordinates[1],
                    data.message.data.geometry.coordinates[0],
                    places.get(i).latitude,
                    places.get(i).longitude,
                    0, 0
            );
            // Place distances are in kilometres and the computed distance is in metres. A place
            // radius of 50 therefore allows up to 50000 m.
            if (distance <= (places.get(i).distance * 1000.0)) {
                // The first place matching both radius and minimum magnitude returns true. An
                // empty list of enabled places yields false.
                if (places.get(i).magnitude <= data.message.data.properties.getMag()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Create a channel to push service started and notification about the events
     */
    private void createChannel() {
        CharSequence name = getString(R.string.events_title);
        String description = getString(R.string.events_desc);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Re-creating a channel with an existing ID keeps that channel's earlier importance, light
        // and vibration settings.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        // The array alternates wait and vibrate durations in milliseconds, starting with a 100 ms
        // wait.
        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Shows push notification.
     *
     * @param data
     */
    private void showNotification(Data data, String message) {
        Intent notificationIntent = new Intent();
        // The payload's click_action decides which activity opens. Limiting the intent to this
        // package keeps it inside the app.
        notificationIntent.setAction(data.notification.click_action);
        notificationIntent.setPackage(getPackageName());
        notificationIntent.putExtra("message", message);
        notificationIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // setFlags replaces any earlier flags, and FLAG_ACTIVITY_NEW_TASK is what lets a service
        // context start an activity.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 23 the PendingIntent is marked immutable. Earlier versions have no such flag,
        // so 0 is used.
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // The time-based request code keeps each alert's PendingIntent, and its message extra,
        // separate from earlier ones. Two alerts in the same millisecond would share one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notificationIntent, pendingFlags);
        // getIdentifier returns 0 when no drawable with this name exists in the package.
        String smallIcon = data.notification.icon != null ? data.notification.icon : "ic_device_multitrack_audio_white";

        // Priority, vibration, lights and sound set on the builder apply below API 26. From API 26
        // the channel's settings govern.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle(data.notification.title)
                .setSmallIcon(getResources().getIdentifier(smallIcon, "drawable", getPackageName()))
                .setContentIntent(contentIntent)
                .setContentText(data.notification.body)
                .setSubText(getString(R.string.events_title))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setColor(getResources().getColor(R.color.colorAccent))
                .setVibrate(new long[]{100, 250})
                .setLights(Color.GREEN, 500, 5000)
                .setSound(SharedPreferenceManager.getInstance(this).getSoundAlertsUri())
                .setShowWhen(true)
                .setAutoCancel(true)
                .setOngoing(false);

        boolean O = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if (O) {
            // The channel must exist before notify on API 26+, or the notification is not shown.
            createChannel();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Using the time as the notification ID gives each alert its own entry rather than
            // replacing the previous one.
            notificationManager.notify((int) System.currentTimeMillis(), builder.build());
        }
    }

    /**
     * Subscribes to or unsubscribes from all topics according to the user's settings.
     *
     * @param context
     */
    public static void setupAlerts(Context context) {
        // Earthquake and tsunami subscriptions are applied independently of each other.
        setEarthquakesNotification(context);
        setTsunamiNotification(context);
    }

    /**
     * Subscribes to or unsubscribes from the earthquake topics according to the user's settings.
     *
     * @param context
     */
    public static void setEarthquakesNotification(Context context) {
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(context);
        // With the global switch off, all five earthquake topics are unsubscribed whatever the
        // provider flags say. The subscribe and unsubscribe tasks are not awaited.
        boolean isAlertsEnabled = prefs.isEarthquakeAlertsEnabled();
        // USGS
        if (prefs.isUSGSEnabled() && isAlertsEnabled) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_USGS);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_USGS);
        }
        // EMSC
        if (prefs.isEMSCEnabled() && isAlertsEnabled) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_EMSC);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_EMSC);
        }
        // INGV
        if (prefs.isINGVEnabled() && isAlertsEnabled) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_INGV);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_INGV);
        }
        // GeoNet
        if (prefs.isGeoNetEnabled() && isAlertsEnabled) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_GEONET);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_GEONET);
        }
        // IRIS
        if (prefs.isIRISEnabled() && isAlertsEnabled) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_IRIS);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_IRIS);
        }
    }

    /**
     * Used to subscribe to the tsunami notifications topic.
     *
     * @param context
     */
    public static void setTsunamiNotification(Context context) {
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(context);
        // The tsunami topic depends only on its own preference, not on the earthquake alert
        // switch.
        if (prefs.isTsunamiAlertsEnabled()) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_TSUNAMI);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_TSUNAMI);
        }
    }
}
