/*
 * Receives Firebase Cloud Messaging pushes, parses each data payload into a Data model, and
 * decides from its action whether to post a system notification or relay a local broadcast.
 * Earthquake messages must pass an age check, then either a per-place radius-and-magnitude test or
 * a global magnitude threshold, before showNotification posts them on the earthquake channel.
 * Tsunami messages are shown whenever they carry a statement. Felt and comment messages are
 * rebroadcast inside the app unless they came from this device. The static setup methods subscribe
 * to or unsubscribe from the five earthquake topics and the tsunami topic according to stored
 * preferences, and they run again whenever Firebase issues a new token.
 */
package com.talvetor.xhafe.earthquakepro.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.almeto.common.Config;
import com.almeto.common.DateManager;
import com.almeto.common.JsonParser;
import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.models.Data;
import com.almeto.common.models.Geometry;
import com.almeto.common.models.Place;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.activities.DetailActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class NotificationService extends FirebaseMessagingService {
    public static final String CHANNEL_ID_EARTHQUAKES = "com.talvetor.xhafe.earthquakepro.notification.CHANNEL_EARTHQUAKES";
    public static final String CHANNEL_ID_TSUNAMIS = "com.talvetor.xhafe.earthquakepro.notification.CHANNEL_TSUNAMIS";

    public static final String TOPIC_EARTHQUAKES_USGS = "earthquake-alerts-usgs-v2";
    public static final String TOPIC_EARTHQUAKES_EMSC = "earthquake-alerts-emsc-v2";
    public static final String TOPIC_EARTHQUAKES_INGV = "earthquake-alerts-ingv-v2";
    public static final String TOPIC_EARTHQUAKES_GEONET = "earthquake-alerts-geonet-v2";
    public static final String TOPIC_EARTHQUAKES_IRIS = "earthquake-alerts-iris-v2";

    public static final String TOPIC_TSUNAMI = "tsunami-ioc";

    public static final String ACTION_TSUNAMI = "com.talvetor.xhafe.earthquake.ACTION_OPEN_ALERT";
    public static final String ACTION_EARTHQUAKE = "com.talvetor.xhafe.earthquake.ACTION_OPEN_EARTHQUAKE";
    public static final String ACTION_COMMENT = "com.talvetor.xhafe.earthquake.ACTION_COMMENT";
    public static final String ACTION_FELT = "com.talvetor.xhafe.earthquake.ACTION_FELT";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // A new registration token triggers a full re-subscription, so topic membership again
        // matches the stored preferences.
        setupAlerts(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        SharedPreferenceManager sharedPreferences = SharedPreferenceManager.getInstance(this);
        // The data map's toString output is what the JSON parser reads, and this same string later
        // becomes the "message" extra of earthquake notifications.
        String jsonString = message.getData().toString();
        Data data = JsonParser.getInstance().fromJson(jsonString, Data.class);

        // A message with no action, or with an action matched by no case below, is dropped without
        // any notification.
        if (data.getAction() != null) {
            switch (data.getAction()) {
                case ACTION_EARTHQUAKE:
                    long magnitudeAlertDeltaTime = sharedPreferences.getDeltaTimeAlertsInMs();
                    // The event time string is parsed as UTC with the given pattern and compared
                    // with the current UTC time. Example: with a delta of 600000 ms, an alert
                    // generated 300000 ms ago passes and one generated 900000 ms ago is dropped.
                    long timeAlertGenerated = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss.SSSSSS", data.getMessage().getData().getProperties().getTimeString()).getTime();
                    long currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
                    // We check if time received is inside the eligible time to filter out old notifications
                    if (currentTime - timeAlertGenerated < magnitudeAlertDeltaTime) {
                        // With position filtering on, the global magnitude threshold is not
                        // consulted; each enabled place's own magnitude is used instead.
                        if (sharedPreferences.isFilterByPositionEnabled()) {
                            // We check if its inside the distance filter and if it's inside the magnitude eligible by distance
                            if (filterByDistance(data))
                                showNotification(data, jsonString, true);
                        } else {
                            // We only filter by magnitudes to consider launch notification
                            if (data.getMessage().getAction() != null && data.getMessage().getData().getProperties().getMag() >= sharedPreferences.getMagnitudeThresholdAlerts()) {
                                showNotification(data, jsonString, true);
                            }
                        }
                    }
                    break;
                case ACTION_TSUNAMI:
                    if (data.getMessage().getStatement() != null) {
                        // For tsunamis the statement text, not the raw JSON, is passed on as the
                        // "message" extra.
                        showNotification(data, data.getMessage().getStatement(), false);
                    }
                    break;
                case ACTION_FELT:
                case ACTION_COMMENT:
                    // Felt and comment events whose user ID equals this device's ID are skipped,
                    // so only other users' actions reach the broadcast.
                    if (!Config.getDeviceID(this).equals(data.getMessage().getUserID())) {
                        Intent intent = new Intent(this, DetailActivity.class);
                        intent.setAction(data.getAction());
                        // The intent's action is set to the received action, so a registered
                        // receiver can tell a felt event from a comment.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Returns true at the first enabled place that has the epicentre within its radius and a
     * minimum magnitude at or below the event's magnitude. An empty place list returns false, so
     * no notification is shown. Coordinates are read with longitude at index 0 and latitude at
     * index 1.
     */
    private boolean filterByDistance(Data data) {
        ArrayList<Place> places = Place.getEnabledAlerts(getApplicationContext());

        for (int i = 0; i < places.size(); i++) {
            double lng = data.getMessage().getData().getGeometry().getCoordinates()[0];
            double lat = data.getMessage().getData().getGeometry().getCoordinates()[1];
            Place place = places.get(i);
            double radius = place.getDistance(); // Get radius of the current place
            // The distance is compared with the radius scaled by 1000. Example: a radius of 50
            // allows a distance up to 50000, and a magnitude 4.5 event passes a place whose
            // magnitude is 4.0.
            double distance = Geometry.distanceBetweenTwoPoints(lat, lng, place.getLatitude(), place.getLongitude(), 0, 0); // Get distance of the alert to the current place

            // If it is inside the radius of alarm and has greater or equal magnitude we send notification
            if (distance <= (radius * 1000) && places.get(i).getMagnitude() <= data.getMessage().getData().getProperties().getMag())
                return true;
        }

        return false;
    }

    /**
     * Any channel ID other than the tsunami ID gets the earthquake name and description. Both
     * kinds of channel use high importance, green lights and the same vibration pattern.
     */
    public static void createChannel(Context context, String channelId) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.earthquake);
            String description = context.getString(R.string.earthquakes_notifications);
            if (channelId.equals(CHANNEL_ID_TSUNAMIS)) {
                name = context.getString(R.string.tsunami);
                description = context.getString(R.string.tsunamis_notifications);
            }
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The intent has no component and is resolved through the click action named in the payload,
     * with the JSON string or statement attached as the "message" extra.
     */
    private void showNotification(Data data, String jsonString, boolean earthquake) {
        Intent intent = new Intent();
        intent.setAction(data.getNotification().getClickAction());
        intent.putExtra("message", jsonString);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String icon = "ic_device_multitrack_audio_white";
        // Falls back to a bundled icon name when the payload gives none. The name is resolved to a
        // drawable ID at runtime with getIdentifier, which returns 0 when no such drawable exists.
        if (data.getNotification().getIcon() != null)
            icon = data.getNotification().getIcon();

        String channelId = CHANNEL_ID_EARTHQUAKES;
        String subtitle = getString(R.string.earthquakes_notifications);
        if (!earthquake) {
            subtitle = getString(R.string.tsunamis_notifications);
            channelId = CHANNEL_ID_TSUNAMIS;
        }
        // The request code comes from nanoTime, so each alert gets its own PendingIntent and
        // FLAG_UPDATE_CURRENT cannot overwrite the extras of an earlier, still-visible
        // notification.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.nanoTime(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setContentTitle(data.getNotification().getTitle())
                .setSmallIcon(getResources().getIdentifier(icon, "drawable", getPackageName()))
                .setContentIntent(contentIntent)
                .setContentText(data.getNotification().getBody())
                .setSubText(subtitle)
                .setChannelId(channelId)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setColor(getResources().getColor(R.color.colorAccent))
                .setVibrate(new long[]{100, 250})
                .setLights(Color.GREEN, 500, 5000)
                .setSound(SharedPreferenceManager.getInstance(this).getSoundAlertsUri())
                .setShowWhen(true)
                .setAutoCancel(true)
                .setOngoing(false);

        // The channel is created before notify because on API 26+ a notification posted to a
        // channel that does not exist is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createChannel(this, channelId);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null)
            mNotificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /**
     * Earthquake and tsunami subscriptions are decided independently of each other.
     */
    public static void setupAlerts(Context context) {
        setEarthquakesNotification(context);

        setTsunamiNotification(context);
    }

    public static void setEarthquakesNotification(Context context) {
        setEarthquakesNotification(context, SharedPreferenceManager.getInstance(context).isEarthquakeAlertsEnabled());
    }

    /**
     * Each provider topic is subscribed only when both the master switch and that provider's flag
     * are on; otherwise it is explicitly unsubscribed. Turning the master switch off therefore
     * drops all five earthquake topics.
     */
    public static void setEarthquakesNotification(Context context, boolean earthquakeAlertsEnabled) {
        SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
        if (sharedPreferenceManager.isUSGSEnabled() && earthquakeAlertsEnabled)
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_USGS);
        else
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_USGS);

        if (sharedPreferenceManager.isEMSCEnabled() && earthquakeAlertsEnabled)
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_EMSC);
        else
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_EMSC);

        if (sharedPreferenceManager.isINGVEnabled() && earthquakeAlertsEnabled)
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_INGV);
        else
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_INGV);

        if (sharedPreferenceManager.isGeoNetEnabled() && earthquakeAlertsEnabled)
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_GEONET);
        else
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_GEONET);

        if (sharedPreferenceManager.isIRISEnabled() && earthquakeAlertsEnabled)
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_IRIS);
        else
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_IRIS);
    }

    public static void setTsunamiNotification(Context context) {
        // This overload reads the stored tsunami switch and delegates to the boolean overload.
        setTsunamiNotification(SharedPreferenceManager.getInstance(context).isTsunamiAlertsEnabled());
    }

    public static void setTsunamiNotification(boolean tsunamiAlertsEnabled) {
        if (tsunamiAlertsEnabled)
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_TSUNAMI);
        else
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_TSUNAMI);
    }
}
