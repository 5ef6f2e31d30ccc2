/*
 * Base activity that follows the earthquake stream service across its visible lifetime. onStart
 * registers a local broadcast receiver and sends service commands to keep or rebuild the socket.
 * onStop asks the service to schedule its own shutdown and then unregisters the receiver. The
 * receiver turns the service's CONNECTED, COMPLETED and FAILED broadcasts into calls on the
 * observer methods here, which subclasses override; only failure has default handling, a snackbar
 * that offers to reconnect.
 */
package com.lanbelix.common.core;

import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanbelix.common.R;

import java.util.ArrayList;

public abstract class EarthquakeStreamActivity extends LocalisableActivity implements EarthquakeStreamServiceObserver {
    private EarthquakeStreamServiceBroadcastReceiver earthquakeStreamServiceBroadcastReceiver;
    /**
     * Both flags are static, so every instance of every subclass reads and writes the same values
     * through the accessors below.
     */
    private static boolean hasDataAvailable;
    private static boolean hasNoData;

    public static boolean isDataAvailable() {
        return hasDataAvailable;
    }

    public static boolean hasNoData() {
        return hasNoData;
    }

    public static void setHasDataAvailable(final boolean hasDataAvailable) {
        EarthquakeStreamActivity.hasDataAvailable = hasDataAvailable;
    }

    public static void setHasNoData(final boolean hasNoData) {
        EarthquakeStreamActivity.hasNoData = hasNoData;
    }

    /**
     * Created once and then reused, so unregisterReceiver in onStop gets the same instance that
     * was registered in onStart.
     */
    protected EarthquakeStreamServiceBroadcastReceiver getStreamBroadcastReceiver() {
        if (null == earthquakeStreamServiceBroadcastReceiver) {
            earthquakeStreamServiceBroadcastReceiver = onCreateBroadcastReceiver();
        }

        return earthquakeStreamServiceBroadcastReceiver;
    }

    @Override
    protected DefaultLocalisableActivityCallback onCreateLocationProviderCallback() {
        return new DefaultLocalisableActivityCallback();
    }

    @Override
    protected void onStart() {
        super.onStart();

        LocalBroadcastManager.getInstance(this).registerReceiver(getStreamBroadcastReceiver(), onCreateIntentFilter());

        // A live socket only needs its pending self-stop cancelled with OPEN; otherwise OPEN
        // cancels any pending self-stop and CONNECT builds a new connection.
        if (EarthquakeStreamService.isConnected()) {
            EarthquakeStreamService.startCommand(this, "com.example.earthquake.ACTION_OPEN");
        } else {
            EarthquakeStreamService.startCommand(this, "com.example.earthquake.ACTION_OPEN");
            EarthquakeStreamService.startCommand(this, "com.example.earthquake.ACTION_CONNECT");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // CLOSE starts the service's five-minute self-stop timer rather than closing the socket,
        // so coming back within that time finds the connection still live.
        EarthquakeStreamService.startCommand(this, "com.example.earthquake.ACTION_CLOSE");

        LocalBroadcastManager.getInstance(this).unregisterReceiver(getStreamBroadcastReceiver());
    }

    protected EarthquakeStreamServiceBroadcastReceiver onCreateBroadcastReceiver() {
        return new EarthquakeStreamServiceBroadcastReceiver(this);
    }

    /**
     * Lists exactly the three actions that the service broadcasts and the receiver handles.
     */
    protected IntentFilter onCreateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.example.earthquake.ACTION_CONNECTED");
        intentFilter.addAction("com.example.earthquake.ACTION_COMPLETED");
        intentFilter.addAction("com.example.earthquake.ACTION_FAILED");

        return intentFilter;
    }

    @Override
    public void onSessionCreated(EarthquakeStreamServiceSessionMessage sessionMessage) {

    }

    @Override
    public void onSessionResult(ArrayList<EarthquakeModel> result) {

    }

    @Override
    public void onSessionFailed(ArrayList<EarthquakeModel> result) {
        // The retry action sends CONNECT, which closes any existing socket before opening a new
        // one.
        showSnackBar(R.string.connection_error, R.string.retry,
            view -> EarthquakeStreamService.startCommand(this, "com.example.earthquake.ACTION_CONNECT")
        );
    }
}
