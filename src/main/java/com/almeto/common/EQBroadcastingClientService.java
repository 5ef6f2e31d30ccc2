/*
 * Keeps a live earthquake list for the app by running a background service that owns one websocket
 * listener and announces changes through local broadcasts. Callers drive it with
 * sendIOOServiceIntent actions: CONNECT opens the socket, UPDATE re-runs the sync on the current
 * socket, and OPEN and CLOSE cancel or arm a delayed self-stop. The listener reports back through
 * SocketEvent. A completed stream replaces the shared static list, and repeated failures fall back
 * to the stored list. Static fields let other components read the list and the connection state
 * without binding.
 */
package com.almeto.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.almeto.common.models.Earthquake;
import com.almeto.common.ws.EQBroadcastingListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import okhttp3.Request;

public class EQBroadcastingClientService extends Service implements EQBroadcastingListener.SocketEvent {

    private SharedPreferenceManager sharedPreferenceManager;
    public static final String ACTION_UPDATE = "com.talvetor.example.earthquake.ACTION_UPDATE";
    public static final String ACTION_COMPLETED = "com.talvetor.example.earthquake.ACTION_COMPLETED";
    public static final String ACTION_FAILED = "com.talvetor.example.earthquake.ACTION_FAILED";
    public static final String ACTION_CONNECTED = "com.talvetor.example.earthquake.ACTION_CONNECTED";
    public static final String ACTION_OPEN = "com.talvetor.example.earthquake.ACTION_OPEN";
    public static final String ACTION_CLOSE = "com.talvetor.example.earthquake.ACTION_CLOSE";
    public static final String ACTION_CONNECT = "com.talvetor.example.earthquake.ACTION_CONNECT";
    private static final int STOP_TIMEOUT = 60 * 1000;
    private static final int ALLOWED_ATTEMPTS = 3;
    private static final int DELAY_TIME = 5 * 1000;
    private static int attempts = 0;
    private static EQBroadcastingClientService eqBroadcastingClientService;
    private static EQBroadcastingListener eqBroadcastingListener;
    /**
     * Shared by the static getters and refilled in place, never reassigned, so a caller holding
     * the reference from getEarthquakesList sees each new sync.
     */
    private static final ArrayList<Earthquake> EARTHQUAKES = new ArrayList<>(EQBroadcastingListener.ITEMS_LIMIT);
    private static Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        // Published statically so isRunning reports true from here until onDestroy clears it.
        eqBroadcastingClientService = this;
        sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        // The stored list is loaded and announced before any socket exists, so receivers have data
        // to show while the first sync is pending.
        loadEarthquakesFromDB();
        sendIntent(ACTION_COMPLETED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is possible when the system restarts a killed service under the default
        // sticky start mode; such starts do nothing.
        if (intent != null) {
            if (intent.getAction() != null) {
                LoggingManger.getInstance().log(Level.INFO, intent.getAction());
                if (intent.getAction().equals(ACTION_UPDATE)) {
                    refresh();
                } else if (intent.getAction().equals(ACTION_OPEN)) {
                    // Reopening inside the close window cancels the pending stop, which also makes
                    // isOpen true again so that failures are retried.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                } else if (intent.getAction().equals(ACTION_CLOSE)) {
                    // A second CLOSE while the timer is pending keeps the original deadline.
                    if (timer == null) {
                        // Stop the service if it is not reopened within the timeout
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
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
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        eqBroadcastingClientService = null;
        // The pending stop is cancelled so its stopSelf does not run after destruction, and the
        // listener is closed before its static reference is dropped.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (eqBroadcastingListener != null) {
            eqBroadcastingListener.close();
        }
        eqBroadcastingListener = null;
        super.onDestroy();
    }

    @Override
    public void onStreamStart() {
        // A successful request resets the retry counter, so the retry budget counts only
        // consecutive failures.
        attempts = 0;
        sendIntent(ACTION_CONNECTED);
    }

    @Override
    public void onStreamComplete(ArrayList<Earthquake> mWorkList) {
        // The list is copied rather than kept because the listener clears its own list on the next
        // requestSync.
        EARTHQUAKES.clear();
        EARTHQUAKES.addAll(mWorkList);
        sendIntent(ACTION_COMPLETED);
        Earthquake.createEarthquakes(this, mWorkList);
    }

    @Override
    public void onFail() {
        if (isOpen()) {
            // Retries happen only while no close timer is pending. attempts is checked before it
            // is incremented, so the values 0, 1, 2 and 3 each allow a retry: four reconnects,
            // each after a 5 second sleep on the calling thread, before the stored list is
            // reloaded and FAILED is broadcast.
            if (attempts <= ALLOWED_ATTEMPTS) {
                attempts++;
                try {
                    Thread.sleep(DELAY_TIME);
                    createSocket();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                loadEarthquakesFromDB();
                sendIntent(ACTION_FAILED);
            }
        }
    }

    @Override
    public void onClose() {

    }

    private boolean isOpen() {
        // A pending stop timer means CLOSE was received and no OPEN has followed.
        return timer == null;
    }

    public static boolean isRunning() {
        return eqBroadcastingClientService != null;
    }

    public static boolean isConnected() {
        return eqBroadcastingListener != null && eqBroadcastingListener.isConnected();
    }

    public static ArrayList<Earthquake> getEarthquakesList() {
        return EARTHQUAKES;
    }

    /**
     * Linear scan for the nearest event. It returns -1 on an empty list, and on equal distances
     * the earlier index wins because the test is strict.
     */
    public static int getIndexFromLatLon(double lat, double lon) {
        double minValue = Double.MAX_VALUE;
        int minIndex = -1;

        for (int i = 0; i < EARTHQUAKES.size(); i++) {
            double distance = EARTHQUAKES.get(i).getDistance(lat, lon);
            if (distance < minValue) {
                minValue = distance;
                minIndex = i;
            }
        }
        return minIndex;
    }

    private void sendIntent(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void createSocket() {
        LoggingManger.getInstance().log(Level.INFO, "Socket: Connecting...");
        final String url = String.format("%s/v2/broadcasts/earthquakes", "https://api.service.example");
        final Request request = new Request.Builder()
                .url(url)
                .addHeader("X-API-Key", Config.getIOOWSKey())
                .build();
        // Any previous listener is closed before being replaced, so the static reference always
        // points at the newest connection attempt.
        if (eqBroadcastingListener != null) {
            eqBroadcastingListener.close();
        }
        eqBroadcastingListener = new EQBroadcastingListener(this);
        // The handshake runs asynchronously; the listener's onOpen starts the PING exchange.
        HttpClient.getInstance().newWebSocket(request, eqBroadcastingListener);
    }

    private void refresh() {
        // Without a listener this does nothing; UPDATE never reconnects, only CONNECT does.
        if (eqBroadcastingListener != null) {
            eqBroadcastingListener.initSocketDiscovery();
        }
    }

    private void loadEarthquakesFromDB() {
        ArrayList<Earthquake> earthquakes = Earthquake.getEarthquakesByFilter(this, "", sharedPreferenceManager.getDateFormat());
        EARTHQUAKES.clear();
        EARTHQUAKES.addAll(earthquakes);
    }

    public static void sendIOOServiceIntent(Context context, String action) {
        Intent intent = new Intent(context, EQBroadcastingClientService.class);
        intent.setAction(action);
        // Starting the service creates it when it is not running, so any action also brings the
        // service up.
        context.startService(intent);
    }
}
