package com.lanbelix.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanbelix.R;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.Feature;
import com.lanbelix.common.core.Geometry;
import com.lanbelix.common.core.JsonParser;
import com.lanbelix.common.core.NotificationLocationModel;
import com.lanbelix.common.core.SharedPreferences;
import com.lanbelix.common.notification.Data;
import com.lanbelix.common.notification.Notification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * This class is responsible for receiving FCM messages, both the notification
 * message and data message are handled here
 */
public class NotificationService extends FirebaseMessagingService {

    /**
     * Created lazily by getSharedPreferences(); always use that accessor instead of this field.
     */
    private SharedPreferences sharedPreferences;

    // IRIS topic -> earthquakes
    public static final String TOPIC_EARTHQUAKES_IRIS = "earthquake-alerts-iris-v2";

    // USGS topic -> earthquakes
    public static final String TOPIC_EARTHQUAKES_USGS = "earthquake-alerts-usgs-v2";

    // EMSC topic -> earthquakes
    public static final String TOPIC_EARTHQUAKES_EMSC = "earthquake-alerts-emsc-v2";

    // INGV topic -> earthquakes
    public static final String TOPIC_EARTHQUAKES_INGV = "earthquake-alerts-ingv-v2";

    // GeoNet topic -> earthquakes
    public static final String TOPIC_EARTHQUAKES_GEONET = "earthquake-alerts-geonet-v2";

    // IOC topic -> tsunamis
    public static final String TOPIC_TSUNAMI = "tsunami-ioc";

    // Channel id for earthquake channel
    public static final String CHANNEL_ID_EARTHQUAKES = "com.lanbelix.notification.CHANNEL_EARTHQUAKES";

    // Channel id for tsunami channel
    public static final String CHANNEL_ID_TSUNAMIS = "com.lanbelix.notification.CHANNEL_TSUNAMIS";

    /**
     * @see FirebaseMessagingService#onNewToken(String)
     */
    @Override
    public void onNewToken(String token) {
        // Topic subscriptions are applied again whenever a new token is issued, so the device
        // keeps following the topics its preferences select.
        super.onNewToken(token);
        onInitialiseTopics(this);
    }

    /**
     * @see FirebaseMessagingService#onMessageReceived(RemoteMessage)
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A null message is dropped before the data map is read.
        if(remoteMessage == null) {
            return;
        }

        // The string form of the data map is both parsed here and later handed to the opened
        // screen as the "message" extra.
        String responseText = remoteMessage.getData().toString();
        Data data = JsonParser.getInstance().fromJson(responseText, Data.class);

        // Payloads that do not parse are dropped without a notification or a log entry.
        if(data == null) {
            return;
        }

        String action = data.getAction();

        // Show similar notifications
        if("com.example.appdev.earthquake.ACTION_OPEN_EARTHQUAKE".equals(action)){
            onEarthquakeReceived(data, responseText);
        }

        // Open alert page
        else if("com.example.appdev.earthquake.ACTION_OPEN_ALERT".equals(action)) {
            onTsunamiReceived(data);
        }

        // Not valid action
        else{
            // Any other action, including a null one, is only logged and never shown.
            Log.d("NotificationService", String.format("Invalid action %s", action));
        }
    }

    /**
     * This function, when called, will subscribe the app to both
     * the tsunami and eartquake topics depending on the user
     * preference
     * @param context Context
     */
    public static void onInitialiseTopics(Context context){
        // Earthquake topics are set before tsunami topics; the two are independent, so swapping
        // the order changes nothing.
        onInitialiseEarthquakeTopics(context);
        onInitialiseTsunamiTopics(context);
    }

    /**
     * This function, when called, will subscribe the app to
     * a earthquake topics depending on the user
     * preference
     * @param context Context, application context
     */
    public static void onInitialiseEarthquakeTopics(Context context){
        SharedPreferences sharedPreferences = new SharedPreferences(context);
        boolean isEnabled = sharedPreferences.isEarthquakeNotificationEnabled();
        onInitialiseEarthquakeTopics(context, isEnabled);
    }

    /**
     * This function, when called, will subscribe the app to
     * a earthquake topics depending on the user
     * preference
     * @param context Context, application context
     * @param isEnabled boolean, whether notification are enabled
     */
    public static void onInitialiseEarthquakeTopics(Context context, boolean isEnabled){
        // Each source is either subscribed or unsubscribed explicitly. Turning off the master
        // switch (isEnabled false) therefore removes every earthquake topic, even for sources that
        // are still allowed.
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        SharedPreferences sharedPreferences = new SharedPreferences(context);

        // Check whether usgs is allowed
        boolean isUsgsAllowed = sharedPreferences.isUsgsEnabled();
        if (isUsgsAllowed && isEnabled) {
            firebaseMessaging.subscribeToTopic(TOPIC_EARTHQUAKES_USGS);
        } else {
            firebaseMessaging.unsubscribeFromTopic(TOPIC_EARTHQUAKES_USGS);
        }

        // Check whether emsc is allowed
        boolean isEmscAllowed = sharedPreferences.isEmscEnabled();
        if (isEmscAllowed && isEnabled) {
            firebaseMessaging.subscribeToTopic(TOPIC_EARTHQUAKES_EMSC);
        } else {
            firebaseMessaging.unsubscribeFromTopic(TOPIC_EARTHQUAKES_EMSC);
        }

        // Check whether ingv is allowed
        boolean isIngvAllowed = sharedPreferences.isIngvEnabled();
        if (isIngvAllowed && isEnabled) {
            firebaseMessaging.subscribeToTopic(TOPIC_EARTHQUAKES_INGV);
        } else {
            firebaseMessaging.unsubscribeFromTopic(TOPIC_EARTHQUAKES_INGV);
        }

        // Check whether geonet is allowed
        boolean isGeonetAllowed = sharedPreferences.isGeoNetEnabled();
        if (isGeonetAllowed && isEnabled) {
            firebaseMessaging.subscribeToTopic(TOPIC_EARTHQUAKES_GEONET);
        } else {
            firebaseMessaging.unsubscribeFromTopic(TOPIC_EARTHQUAKES_GEONET);
        }

        // Check whether iris is allowed
        boolean isIrisAllowed = sharedPreferences.isIrisEnabled();
        if (isIrisAllowed && isEnabled) {
            firebaseMessaging.subscribeToTopic(TOPIC_EARTHQUAKES_IRIS);
        } else {
            firebaseMessaging.unsubscribeFromTopic(TOPIC_EARTHQUAKES_IRIS);
        }
    }

    /**
     * This function, when called, will subscribe the app to
     * the tsunami topics depending on the user preference
     * @param context Context, application context
     */
    public static void onInitialiseTsunamiTopics(Context context){
        SharedPreferences sharedPreferences = new SharedPreferences(context);
        boolean isEnabled = sharedPreferences.isTsunamiNotificationEnabled();
        // This overload reads the stored preference. Callers that already know the new value pass
        // it straight to the boolean overload.
        onInitialiseTsunamiTopics(isEnabled);
    }

    /**
     * This function, when called, will subscribe the app to
     * the tsunami topics depending on the user preference
     * @param isEnabled boolean, indicate if notification are enabled or not
     */
    public static void onInitialiseTsunamiTopics(boolean isEnabled){
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();

        if(isEnabled) {
            firebaseMessaging.subscribeToTopic(TOPIC_TSUNAMI);
        }else{
            firebaseMessaging.unsubscribeFromTopic(TOPIC_TSUNAMI);
        }

    }

    /**
     * This function handles any earthquake notifications
     * @param data Data received
     */
    protected void onEarthquakeReceived(Data data, String responseText){
        // Extract preferences, notification delta time and check if notification should be shown
        SharedPreferences sharedPreferences = getSharedPreferences();
        // The payload must carry a feature with properties; nothing here guards against either
        // being null.
        Feature feature = data.getMessage().getData();
        EarthquakeModel earthquakeModel = feature.getProperties();
        long notificationDeltaTimeInMs = sharedPreferences.getNotificationDeltaTimeInMs();
        long earthquakeTimeInMs = earthquakeModel.getTimeInMs();
        // getTimeInMillis is epoch milliseconds whatever the zone, so the delta is a plain elapsed
        // time. Example: a window of 3600000 ms and a quake 1800000 ms ago passes the check.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long currenTimeInMs = calendar.getTimeInMillis();
        long deltaTimeInMs = currenTimeInMs - earthquakeTimeInMs;

        // Check that we should show notification
        if(deltaTimeInMs <= notificationDeltaTimeInMs) {
            // With the location filter on, each location's own minimum magnitude replaces the
            // global threshold.
            if (sharedPreferences.isFilterByLocationEnabled()) {
                // Check that notification is within area specified
                if(this.isWithinArea(feature)) {
                    this.onShowNotification(data, responseText, true);
                }
            } else {
                double magnitude = earthquakeModel.getMagnitude();
                double notificationMagnitudeThreshold = sharedPreferences.getNotificationMagnitudeThreshold();
                // Check that earthquake magnitude reaches the threshold
                if(magnitude >= notificationMagnitudeThreshold){
                    this.onShowNotification(data, responseText, true);
                }
            }
        }
    }

    /**
     * This function handles any tsunami notifications
     * @param data Data received
     */
    protected void onTsunamiReceived(Data data){
        // Tsunami alerts show only the statement text, not the full payload. A null statement
        // drops the alert.
        String tsunamiAlert = data.getMessage().getStatement();

        if(tsunamiAlert == null){
            return;
        }

        String decodedTsunamiAlert = tsunamiAlert;
        this.onShowNotification(data, decodedTsunamiAlert, false);
    }

    /**
     * Create notification channel
     * @param context Context
     */
    public static void onCreateNotificationChannel(Context context, String channelId) {
        // Any channel id other than the tsunami one gets the earthquake name and description.
        String channelName = context.getString(R.string.earthquake);
        String channelDescription = context.getString(R.string.earthquakes_notifications);

        if(channelId.equals(CHANNEL_ID_TSUNAMIS)){
            channelName  = context.getString(R.string.tsunami);
            channelDescription = context.getString(R.string.tsunamis_notifications);
        }

        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel;

        // Creating a channel whose id already exists does not reset the lights or vibration
        // already stored for it. Changes here reach only fresh installs or new channel ids.
        notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setDescription(channelDescription);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        long[] vibrationPatter = {100, 200, 300, 400, 500, 400, 300, 200, 400};
        notificationChannel.setVibrationPattern(vibrationPatter);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Responsible for showing the notification to the user, this function assumes
     * that preliminary checks have been carried out to ensure that the app should
     * show the notification
     * Note: ~ a notification is build depending on earthquake or tsunami
     * @param data Data
     */
    protected void onShowNotification(Data data, String responseText, boolean isEarthquakeNotification){
        // The caller has already decided to show this; no filtering happens here.
        Notification notification = data.getNotification();
        Intent intent = new Intent();
        intent.setAction(notification.getClickAction());
        intent.putExtra("message", responseText);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        /*
         * The logo to show at top of the notification is equal to the name of
         * the drawable without extension ie ic_example.png --> ic_example
         * if not sent use default
         */
        String icon = "ic_device_multitrack_audio_white";


        if(notification.getIcon() != null){
            icon = notification.getIcon();
        }

        String subText = getString(R.string.earthquakes_notifications);
        String channelId = CHANNEL_ID_EARTHQUAKES;
        long [] vibrate = {100, 100, 100, 100};

        if(!isEarthquakeNotification){
            subText = getString(R.string.tsunamis_notifications);
            channelId = CHANNEL_ID_TSUNAMIS;
        }

        // A distinct request code gives each notification its own PendingIntent. Without it,
        // FLAG_UPDATE_CURRENT would overwrite the "message" extra of notifications already shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.nanoTime(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(notification.getTitle())
                .setSmallIcon(getResources().getIdentifier(icon, "drawable", this.getPackageName()))
                .setContentIntent(pendingIntent)
                .setContentText(notification.getBody())
                .setSubText(subText)
                .setChannelId(channelId)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setColor(getResources().getColor(R.color.colorSecondary))
                .setVibrate(vibrate)
                .setLights(Color.GREEN, 500, 5000)
                .setSound(this.getSharedPreferences().getNotificationSoundUri())
                .setShowWhen(true)
                .setAutoCancel(true)
                .setOngoing(false);

        // Create notification channel
        onCreateNotificationChannel(this, channelId);

        // Show notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A time-based id keeps each alert as a separate notification instead of replacing the
        // previous one. The long is truncated to int.
        notificationManager.notify((int) System.currentTimeMillis() , builder.build());
    }

    /**
     * This method checks if the latitude and longitude are within the area the user set to
     * receive notification from, if the area is a generalised area, ie not pin point
     * @param feature Feature
     * @return boolean, true means is within area
     */
    protected boolean isWithinArea(Feature feature) {
        EarthquakeModel earthquakeModel = feature.getProperties();
        double[] coordinates = feature.getGeometry().getCoordinates();
        ArrayList<NotificationLocationModel> notificationLocationModels = NotificationLocationModel.getActiveNotificationLocations(this.getApplicationContext());

        for(int i = 0; i < notificationLocationModels.size(); i++){
            NotificationLocationModel notificationLocationModel = notificationLocationModels.get(i);
            // Coordinates are read longitude first, then latitude.
            Double longitude = coordinates[0];
            Double latitude = coordinates[1];
            Double centralLatitude = notificationLocationModel.getLatitude();
            Double centralLongitude = notificationLocationModel.getLongitude();
            double distance = Geometry.distanceBetweenTwoPoints(latitude, longitude, centralLatitude, centralLongitude, 0.0, 0.0);
            // Both conditions must hold: the quake lies within that location's radius in km, and
            // its magnitude meets that location's minimum.
            if(distance <= notificationLocationModel.getDistanceInKm() && notificationLocationModel.getMagnitude() <= earthquakeModel.getMagnitude()){
                return true;
            }
        }

        return false;
    }

    /**
     * Fetch shared preferences
     * @return SharedPreferences
     */
    protected SharedPreferences getSharedPreferences(){
        if(this.sharedPreferences == null) {
            this.sharedPreferences = new SharedPreferences(this);
        }

        return this.sharedPreferences;
    }

}
