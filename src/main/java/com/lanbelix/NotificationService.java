package com.lanbelix;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppMessagingService;
import com.lanbelix.common.core.Constant;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.Feature;
import com.lanbelix.common.core.Geometry;
import com.lanbelix.common.core.JsonParser;
import com.lanbelix.common.core.NotificationLocationModel;
import com.lanbelix.common.notification.Data;
import com.lanbelix.common.notification.Notification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * This class is responsible for receiving FCM messages, both the notification
 * message and data message are handled here
 */
public class NotificationService extends AppMessagingService {

    /**
     * @see FirebaseMessagingService#onNewToken(String)
     */
    @Override
    public void onNewToken(String token) {
        // Topic subscriptions are applied again whenever a new token is issued, so the device
        // keeps following the topics its preferences select.
        super.onNewToken(token);
        NotificationSubscriber.updateState(this);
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
        if(Constant.ACTION_EARTHQUAKE.equals(action)){
            onEarthquakeReceived(data, responseText);
        }

        // Open alert page
        else if(Constant.ACTION_TSUNAMI.equals(action)) {
            onTsunamiReceived(data);
        }

        // Not valid action
        else{
            // Any other action, including a null one, is only logged and never shown.
            Log.d("NotificationService", String.format("Invalid action %s", action));
        }
    }

    /**
     * This function handles any earthquake notifications
     * @param data Data received
     */
    protected void onEarthquakeReceived(Data data, String responseText){
        // Extract preferences, notification delta time and check if notification should be shown
        App app = getApp();
        // The payload must carry a feature with properties; nothing here guards against either
        // being null.
        Feature feature = data.getMessage().getData();
        EarthquakeModel earthquakeModel = feature.getProperties();
        long notificationDeltaTimeInMs = app.getNotificationDeltaTimeInMs();
        long earthquakeTimeInMs = earthquakeModel.getTimeInMs();
        // getTimeInMillis is epoch milliseconds whatever the zone, so the delta is a plain elapsed
        // time. Example: a window of 3600000 ms and a quake 1800000 ms ago passes the check.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long currentTimeInMs = calendar.getTimeInMillis();
        long deltaTimeInMs = currentTimeInMs - earthquakeTimeInMs;

        // Check that we should show notification
        if(deltaTimeInMs <= notificationDeltaTimeInMs) {
            // With the location filter on, each location's own minimum magnitude replaces the
            // global threshold.
            if (app.hasFilterByLocation()) {
                // Check that notification is within area specified
                if(this.isWithinArea(feature)) {
                    this.onShowNotification(data, responseText, true);
                }
            } else {
                double magnitude = earthquakeModel.getIntensity();
                double notificationMagnitudeThreshold = app.getNotificationIntensityThreshold();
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

        this.onShowNotification(data, tsunamiAlert, false);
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
        intent.putExtra(isEarthquakeNotification ? "message" : Intent.EXTRA_TEXT, responseText);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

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
        String channelId = NotificationChannelFactory.CHANNEL_ID_EARTHQUAKES;
        long [] vibrate = {100, 100, 100, 100};

        if(!isEarthquakeNotification){
            subText = getString(R.string.tsunamis_notifications);
            channelId = NotificationChannelFactory.CHANNEL_ID_TSUNAMIS;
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
                .setSound(getApp().getNotificationSoundUri())
                .setShowWhen(true)
                .setAutoCancel(true)
                .setOngoing(false);

        // Create notification channel
        NotificationChannelFactory.create(channelId, this);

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
        ArrayList<NotificationLocationModel> notificationLocationModels = new ArrayList<>();
        Cursor cursor = getApp().getSqLiteClient().getReadableDatabase()
                .query(NotificationLocationModel.TABLE_NAME, null, null, null, null, null, null);
        // Only the places that are switched on take part.
        while (cursor.moveToNext()) {
            NotificationLocationModel notificationLocationModel = new NotificationLocationModel(cursor);
            if (notificationLocationModel.isEnabled())
                notificationLocationModels.add(notificationLocationModel);
        }
        cursor.close();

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
            if(distance <= notificationLocationModel.getDistanceInMeters() && notificationLocationModel.getIntensity() <= earthquakeModel.getIntensity()){
                return true;
            }
        }

        return false;
    }

}
