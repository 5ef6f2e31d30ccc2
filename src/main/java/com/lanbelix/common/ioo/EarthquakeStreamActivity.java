/*
 * Base screen that keeps its earthquake list in step with EarthquakeStreamService. On create it
 * registers a receiver for the service's broadcasts, then asks the service to start or resume its
 * stream; on destroy it unregisters and asks the service to schedule its delayed shutdown. Each
 * broadcast, whether initial, update or error, replaces the list held in the activity context, and
 * an error also offers a retry. On Android 13 and later it offers the notification permission
 * prompt once the enter animation ends.
 */
package com.lanbelix.common.ioo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanbelix.common.R;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.location.LocalisableActivity;
import com.lanbelix.common.location.LocalisableActivityCallback;

import java.util.ArrayList;

public abstract class EarthquakeStreamActivity extends LocalisableActivity implements EarthquakeStreamActivityReceiverObserver {

    private EarthquakeStreamActivityReceiver receiver;

    @Override
    public EarthquakeStreamActivityContext getAppActivityContext() {
        // The cast holds because onInitialiseContext creates this subclass.
        return (EarthquakeStreamActivityContext) super.getAppActivityContext();
    }

    @Override
    protected EarthquakeStreamActivityContext onInitialiseContext() {
        return new EarthquakeStreamActivityContext();
    }

    @Override
    protected LocalisableActivityCallback onCreateLocationProviderCallback() {
        return new LocalisableActivityCallback(this);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Registering before createOrResume means the ACTION_CREATE broadcast the service sends
        // back already has a receiver.
        receiver = new EarthquakeStreamActivityReceiver(this);
        getApp().getLocalBroadcastManager().registerReceiver(receiver, EarthquakeStreamActivityReceiver.intentFilter());
        EarthquakeStreamService.createOrResume(this);
    }

    @Override
    protected void onDestroy() {
        getApp().getLocalBroadcastManager().unregisterReceiver(receiver);
        // The service is not stopped here: scheduleShutdown starts a 45 second timer, and a
        // createOrResume from a new activity within that time cancels it and keeps the stream
        // open.
        EarthquakeStreamService.scheduleShutdown(this);
        receiver = null;
        super.onDestroy();
    }

    @Override
    public void onCreateSession(EarthquakeStreamServiceResult result) {
        Log.d("EarthquakeSActivity", "onCreateSession...");
        ArrayList<EarthquakeModel> earthquakes = result.getEarthquakes();
        getAppActivityContext().setEarthquakes(earthquakes);
    }

    @Override
    public void onUpdateSession(EarthquakeStreamServiceResult result) {
        Log.d("EarthquakeSActivity", "onUpdateSession...");
        ArrayList<EarthquakeModel> earthquakes = result.getEarthquakes();
        getAppActivityContext().setEarthquakes(earthquakes);
    }

    @Override
    public void onErrorSession(EarthquakeStreamServiceResult result) {
        Log.d("EarthquakeSActivity", "onErrorSession...");
        ArrayList<EarthquakeModel> earthquakes = result.getEarthquakes();
        getAppActivityContext().setEarthquakes(earthquakes);
        // Retry calls createOrResume; the service drops its socket callback on error, so this
        // opens a new socket instead of only resending the list.
        createSnackBar(R.string.connection_error, R.string.retry,
                view -> EarthquakeStreamService.createOrResume(this));
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) onRequestNotificationPermission();
    }

    protected void onRequestNotificationPermission() {
        Log.d("EarthquakeSActivity", "onRequestNotificationPermission...");
        int r = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
        boolean showDialog = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS);
        // shouldShowRequestPermissionRationale is false before the first request, so on first run
        // the snackbar leads to the system permission prompt.
        if (r != PackageManager.PERMISSION_GRANTED && !showDialog) {
            String[] permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
            createSnackBar(R.string.accept_notification_permission,
                    R.string.continue_action, (v) -> ActivityCompat.requestPermissions(this, permissions, 0));
        }
    }

}
