/*
 * An Android started service keeps the current earthquake list in a static list that all instances
 * share. The list is filled from the database at creation and after retries run out, and from a
 * web socket through EarthquakeStreamListener callbacks. ACTION_CONNECT opens the socket and
 * ACTION_UPDATE asks the listener to rediscover. ACTION_CLOSE schedules stopSelf after
 * STOP_TIMEOUT, and ACTION_OPEN cancels that pending stop. Progress goes out as in-app broadcasts:
 * COMPLETED, CONNECTED and FAILED. A pending timer also suppresses retries.
 */
package com.almeto.common.impl.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.almeto.common.impl.Config;
import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.clients.HttpClient;
import com.almeto.common.impl.listeners.EarthquakeStreamListener;
import com.almeto.common.impl.models.Earthquake;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

public class EarthquakeStreamService extends Service implements EarthquakeStreamListener.SocketEvent {

    public static final String ACTION_CONNECT = "com.talvetor.quakes.earthquake.ACTION_CONNECT";
    public static final String ACTION_OPEN = "com.talvetor.quakes.earthquake.ACTION_OPEN";
    public static final String ACTION_CLOSE = "com.talvetor.quakes.earthquake.ACTION_CLOSE";
    public static final String ACTION_COMPLETED = "com.talvetor.quakes.earthquake.ACTION_COMPLETED";
    public static final String ACTION_CONNECTED = "com.talvetor.quakes.earthquake.ACTION_CONNECTED";
    public static final String ACTION_UPDATE = "com.talvetor.quakes.earthquake.ACTION_UPDATE";
    public static final String ACTION_FAILED = "com.talvetor.quakes.earthquake.ACTION_FAILED";
    /**
     * Timer.schedule takes milliseconds, so the stop runs 50 seconds after ACTION_CLOSE.
     */
    private static final int STOP_TIMEOUT = 50000;
    private static final int DELAY_TIME = 5000;
    private static final int MAX_ATTEMPTS = 3;
    /**
     * This is static and shared across service instances, so isConnected can be queried without a
     * service reference.
     */
    private static EarthquakeStreamListener mEarthquakeStreamListener;
    /**
     * Writers lock on this list; getEarthquakes hands out the same list object, not a copy.
     */
    private static final ArrayList<Earthquake> mValues = new ArrayList<>(10000);
    /**
     * mTimer also serves as the open flag: null means no stop is pending and isOpen returns true.
     */
    private static Timer mTimer;
    private static int mAttempts;
    private SharedPreferenceManager mSharedPreferenceManager;

    @Override
    public void onCreate() {

        super.onCreate();

        // This must run before loadEarthquakesFromDb, which reads the date format from it.
        mSharedPreferenceManager = SharedPreferenceManager.getInstance(this);

        loadEarthquakesFromDb();
        // The cached rows are loaded and announced before any socket exists, so receivers have
        // data immediately.
        sendIntent(ACTION_COMPLETED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {

            if (intent.getAction().equals(ACTION_UPDATE)) {
                refresh();
            } else if (intent.getAction().equals(ACTION_OPEN)) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            } else if (intent.getAction().equals(ACTION_CLOSE)) {
                // A stop is scheduled only when none is pending, so repeated CLOSE intents don't
                // restart the 50-second countdown.
                if (mTimer == null) {

                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            stopSelf();
                        }
                    }, STOP_TIMEOUT);
                }
            } else if (intent.getAction().equals(ACTION_CONNECT)) {
                createSocket();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (mEarthquakeStreamListener != null) {
            mEarthquakeStreamListener.close();
        }
        // Clearing the listener makes isConnected report false after the service is destroyed.
        mEarthquakeStreamListener = null;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStreamStart() {
        // Resetting here gives each later failure the full retry budget again.
        mAttempts = 0;
        sendIntent(ACTION_CONNECTED);
    }

    @Override
    public void onStreamComplete(ArrayList<Earthquake> values) {
        // The lock keeps getIndexFromLatLon from scanning while the list is being swapped.
        synchronized (mValues) {
            mValues.clear();
            mValues.addAll(values);
        }
        sendIntent(ACTION_COMPLETED);
        Earthquake.createEarthquakes(this, values);
    }

    @Override
    public void onFail() {
        if (isOpen()) {
            // Counting from 0, the attempts taken are 0, 1, 2 and 3, so up to four reconnects
            // happen before the database fallback.
            if (mAttempts <= MAX_ATTEMPTS) {
                mAttempts += 1;
                try {
                    // This blocks the calling thread for DELAY_TIME, which is 5000 milliseconds,
                    // before reconnecting.
                    Thread.sleep(DELAY_TIME);
                    createSocket();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                loadEarthquakesFromDb();
                sendIntent(ACTION_FAILED);
            }
        }
    }

    @Override
    public void onClose() {
        // ignore
    }

    /**
     * Open means no stop timer is pending, that is, no ACTION_CLOSE without a later ACTION_OPEN.
     */
    private boolean isOpen() {
        return mTimer == null;
    }

    public static boolean isConnected() {
        return mEarthquakeStreamListener != null && mEarthquakeStreamListener.isConnected();
    }

    public static ArrayList<Earthquake> getEarthquakes() {
        return mValues;
    }

    /**
     * A linear scan returns the index of the smallest getDistance, or -1 for an empty list.
     * Because the comparison is strict, the first index wins a tie: distances 5, 2, 2 give index
     * 1.
     */
    public static int getIndexFromLatLon(double latitude, double longitude) {
        int position = -1;
        double minVal = Double.MAX_VALUE;
        double calcVal;
        synchronized (mValues) {
            for (int i = 0; i < mValues.size(); i++) {
                calcVal = mValues.get(i).getDistance(latitude, longitude);
                if (calcVal < minVal) {
                    minVal = calcVal;
                    position = i;
                }
            }
        }
        return position;
    }

    /**
     * The intent carries only the action, and LocalBroadcastManager delivers it only inside this
     * app's process.
     */
    private void sendIntent(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void createSocket() {

        final String SERVICE_URL = String.format("%s/v2/broadcasts/earthquakes", "https://api.quakefeed.example");
        Request request = new Request.Builder().
                url(SERVICE_URL).addHeader("X-API-Key", Config.getIOOWSKey()).build();

        // The previous listener is closed before it is replaced, so only one listener stays
        // referenced.
        if (mEarthquakeStreamListener != null) {
            mEarthquakeStreamListener.close();
        }

        mEarthquakeStreamListener = new EarthquakeStreamListener(this);
        // OkHttp connects asynchronously; the results come back through the SocketEvent callbacks
        // on this service.
        HttpClient.getInstance().newWebSocket(request, mEarthquakeStreamListener);
    }

    private void refresh() {
        if (mEarthquakeStreamListener != null) {
            // When no socket has been created yet, this does nothing.
            mEarthquakeStreamListener.initSocketDiscovery();
        }
    }

    private void loadEarthquakesFromDb() {
        ArrayList<Earthquake> earthquakes = Earthquake.getEarthquakesByFilter(this, "", mSharedPreferenceManager.getDateFormat());
        synchronized (mValues) {
            mValues.clear();
            mValues.addAll(earthquakes);
        }
    }

    /**
     * Starting the service with an action runs onCreate first if it isn't running, then
     * onStartCommand with that action.
     */
    public static void sendIOOServiceIntent(Context context, String intentType) {
        Intent ioo = new Intent(context, EarthquakeStreamService.class);
        ioo.setAction(intentType);
        context.startService(ioo);
    }
}
