/*
 * Receives push messages and turns them into system notifications or in-app broadcasts. It also
 * manages the topic subscriptions and notification channels that the settings fragment calls into.
 * onMessageReceived parses the payload and dispatches on its action. Earthquake messages must pass
 * an age window and then either a place filter or a magnitude threshold before showNotification
 * posts them. Tsunami messages post their statement, and felt or comment messages from other
 * devices are rebroadcast locally. The static methods read stored flags to subscribe to or
 * unsubscribe from each topic. onNewToken re-applies them.
 */
package com.talvetor.xhafe.earthquakepro.impl.notification;

import android.annotation.TargetApi;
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

import com.almeto.common.impl.Config;
import com.almeto.common.impl.DateManager;
import com.almeto.common.impl.JsonParser;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.models.Data;
import com.almeto.common.impl.models.Earthquake;
import com.almeto.common.impl.models.Geometry;
import com.almeto.common.impl.models.Place;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.impl.earthquake.EarthquakeActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class NotificationService extends FirebaseMessagingService {

    //ACTIONS ON NOTIFICATION
    public static final String ACTION_TSUNAMI = "com.talvetor.xhafe.earthquake.ACTION_OPEN_ALERT";
    public static final String ACTION_EARTHQUAKE = "com.talvetor.xhafe.earthquake.ACTION_OPEN_EARTHQUAKE";
    public static final String ACTION_FELT = "com.talvetor.xhafe.earthquake.ACTION_FELT";
    public static final String ACTION_COMMENT = "com.talvetor.xhafe.earthquake.ACTION_COMMENT";

    //NOTIFICATION CHANNEL
    public final static String CHANNEL_ID_EARTHQUAKES = "com.talvetor.xhafe.earthquakepro.notification.CHANNEL_EARTHQUAKES";
    public final static String CHANNEL_ID_TSUNAMIS = "com.talvetor.xhafe.earthquakepro.notification.CHANNEL_TSUNAMIS";

    //NOTIFICATION TOPICS
    public final static String TOPIC_TSUNAMI = "tsunami-ioc";
    public final static String TOPIC_EARTHQUAKES_USGS = "earthquake-alerts-usgs-v2";
    public final static String TOPIC_EARTHQUAKES_EMSC = "earthquake-alerts-emsc-v2";
    public final static String TOPIC_EARTHQUAKES_INGV = "earthquake-alerts-ingv-v2";
    public final static String TOPIC_EARTHQUAKES_GEONET = "earthquake-alerts-geonet-v2";
    public final static String TOPIC_EARTHQUAKES_IRIS = "earthquake-alerts-iris-v2";

    @Override
    public void onNewToken(@NonNull String token) {
        // A new messaging token re-applies all topic subscriptions from the stored preferences.
        super.onNewToken(token);

        setupAlerts(this);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);

        SharedPreferenceManager manager = SharedPreferenceManager.getInstance(this);

        // The message's data map, in string form, is parsed into Data. The same string becomes the
        // notification's "message" extra for earthquakes.
        String string = message.getData().toString();
        Data data = JsonParser.getInstance().fromJson(string, Data.class);

        if (data.getAction() != null) {
            switch (data.getAction()) {
                case ACTION_EARTHQUAKE: {
                    Earthquake earthquake = data.getMessage().getData().getProperties();

                    // Only recent events notify. For example, with a window of 10,800,000 ms an
                    // event 7,200,000 ms old passes, and one 11,000,000 ms old is dropped. Both
                    // times are in UTC milliseconds.
                    long deltatimeInMs = manager.getDeltaTimeAlertsInMs();
                    long sampleTimeInMs = DateManager.getDateFromUTCString(earthquake.getTimeString()).getTime();

                    long now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
                    if (now - sampleTimeInMs < deltatimeInMs) {

                        // When the region filter is on, the global magnitude threshold is ignored
                        // and only filterByDistance decides.
                        boolean shouldNotify = manager.isFilterByPositionEnabled()
                                ? filterByDistance(data)
                                : earthquake.getMag() >= manager.getMagnitudeThresholdAlerts();

                        if (shouldNotify) {
                            showNotification(data, string, true);
                        }
                    }
                }
                break;

                case ACTION_TSUNAMI: {
                    // A tsunami payload without a statement posts nothing. The statement text, not
                    // the whole payload, goes out as the extra.
                    if (data.getMessage().getStatement() != null) {
                        //Send message as string representation
                        showNotification(data, data.getMessage().getStatement(), false);
                    }
                }
                break;

                case ACTION_FELT:
                case ACTION_COMMENT: {
                    // Messages whose user ID equals this device's ID are skipped, so the device
                    // does not react to its own felt report or comment.
                    if (!Config.getDeviceID(this).equals(data.getMessage().getUserID())) {
                        Intent intent = new Intent(this, EarthquakeActivity.class);
                        intent.setAction(data.getAction());
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns true as soon as one enabled place has the event both within its radius and at or
     * above its minimum magnitude. An empty place list gives false.
     */
    private boolean filterByDistance(Data data) {
        ArrayList<Place> places = Place.getEnabledAlerts(getApplicationContext());
        for (int i = 0; i < places.size(); i++) {
            // The event coordinates are passed as index 1 then index 0, before the place's
            // latitude and longitude. Both elevations are 0.
            double[] coordinates = data.getMessage().getData().getGeometry().getCoordinates();

            double currentDistance = Geometry.distanceBetweenTwoPoints(
                    coordinates[1], coordinates[0], places.get(i).getLatitude(), places.get(i).getLongitude(), 0, 0);

            // The place distance is multiplied by 1000 before the comparison. A place distance of
            // 50 therefore allows up to 50000 in the units distanceBetweenTwoPoints returns.
            if (currentDistance <= places.get(i).getDistance() * 1000) {
                if (places.get(i).getMagnitude() <= data.getMessage().getData().getProperties().getMag()) {
                    return true;
                }
            }
        }

        return false;
    }


    @TargetApi(26)
    public static void createChannel(Context context, String id) {
        // Does nothing below API 26. Creating a channel that already exists only refreshes its
        // name and description, and the user's changed settings are kept, so repeated calls are
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name, description;

            // The user-visible name of the channel.
            if (id.equals(CHANNEL_ID_TSUNAMIS)) {
                name = context.getString(R.string.tsunami);
                description = context.getString(R.string.tsunamis_notifications);
            } else {
                name = context.getString(R.string.earthquake);
                description = context.getString(R.string.earthquakes_notifications);
            }


            // High importance lets the system show alerts on this channel as heads-up
            // notifications.
            NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            // Alternating off/on durations in milliseconds, starting with an off period.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (mNotificationManager != null)
                mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Posts one notification whose tap opens the payload's click action with the message in the
     * "message" extra. isEarthquake selects the channel and subtitle.
     */
    private void showNotification(Data data, String string, boolean isEarthquake) {
        Intent intent = new Intent();
        intent.setAction(data.getNotification().getClickAction());
        intent.putExtra("message", string);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The icon is a drawable name resolved at run time through getIdentifier, with a built-in
        // name used when the payload has none.
        String icon = data.getNotification().getIcon() != null
                ? data.getNotification().getIcon()
                : "ic_device_multitrack_audio_white";

        String type = getString(R.string.earthquakes_notifications),
                channelID = CHANNEL_ID_EARTHQUAKES;

        if (!isEarthquake) {
            type = getString(R.string.tsunamis_notifications);
            channelID = CHANNEL_ID_TSUNAMIS;
        }

        // A fresh request code from System.nanoTime keeps each notification's PendingIntent
        // separate. Without it, FLAG_UPDATE_CURRENT would overwrite the extras of earlier pending
        // notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.nanoTime(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelID);
        notificationBuilder
                .setContentTitle(data.getNotification().getTitle())
                .setSmallIcon(getResources().getIdentifier(icon, "drawable", getPackageName()))
                .setContentIntent(pendingIntent)
                .setContentText(data.getNotification().getBody())
                .setSubText(type)
                .setChannelId(channelID)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setColor(getResources().getColor(R.color.colorAccent))
                .setVibrate(new long[]{100, 250})
                .setLights(Color.GREEN, 500, 5000)
                .setSound(SharedPreferenceManager.getInstance(this).getSoundAlertsUri())
                .setShowWhen(true)
                .setAutoCancel(true)
                .setOngoing(false);

        // The channel must exist before notify on API 26 and above, or the notification is not
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(this, channelID);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The ID comes from the current time cast to int, so a new notification does not
            // replace earlier ones unless two arrive in the same millisecond.
            int random = (int) System.currentTimeMillis();
            notificationManager.notify(random, notificationBuilder.build());
        }
    }

    /**
     * Applies both earthquake and tsunami subscriptions from the stored preferences. onNewToken
     * calls it.
     */
    public static void setupAlerts(Context context) {
        setEarthquakesNotification(context);
        setTsunamiNotification(context);
    }

    public static void setEarthquakesNotification(Context context) {
        boolean isEnabled = SharedPreferenceManager.getInstance(context).isEarthquakeAlertsEnabled();
        setEarthquakesNotification(context, isEnabled);
    }

    /**
     * Each source topic is subscribed only when both its source flag and isEnabled are true, and
     * is unsubscribed otherwise. Passing false therefore unsubscribes all five topics.
     */
    public static void setEarthquakesNotification(Context context, boolean isEnabled) {

        SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(context);

        if (sharedPreferenceManager.isUSGSEnabled() && isEnabled) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_USGS);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_USGS);
        }

        if (sharedPreferenceManager.isEMSCEnabled() && isEnabled) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_EMSC);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_EMSC);
        }

        if (sharedPreferenceManager.isINGVEnabled() && isEnabled) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_INGV);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_INGV);
        }

        if (sharedPreferenceManager.isGeoNetEnabled() && isEnabled) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_GEONET);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_GEONET);
        }

        if (sharedPreferenceManager.isIRISEnabled() && isEnabled) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_EARTHQUAKES_IRIS);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_EARTHQUAKES_IRIS);
        }
    }

    /**
     * Reads the stored tsunami flag and applies it through the boolean overload.
     */
    public static void setTsunamiNotification(Context context) {
        boolean isEnabled = SharedPreferenceManager.getInstance(context).isTsunamiAlertsEnabled();
        setTsunamiNotification(isEnabled);
    }

    public static void setTsunamiNotification(boolean isEnabled) {
        if (isEnabled) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_TSUNAMI);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_TSUNAMI);
        }
    }
}
