/*
 * A background service that keeps the latest earthquake list in the static mEventList and reports
 * progress to the app through local broadcasts. On creation it loads the cached rows, announces
 * them and opens a WebSocket. The socket's listener answers through the SocketEvent callbacks. A
 * complete stream replaces both the list and the cached table, and failures retry a few times
 * before falling back to the cache. Start commands trigger a refresh or a reconnect. ACTION_CLOSE
 * arms a delayed self-stop and ACTION_OPEN cancels it.
 */
package com.talvetor.xhafe.earthquakepro.controllers;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvetor.xhafe.earthquakepro.models.Earthquake;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class EFPService extends Service implements WebSocketEventListener.SocketEvent {

    /**
     * These strings serve both as start-command actions and as local broadcast actions.
     */
    public static final String ACTION_CONNECT = "com.talvetor.xhafe.earthquake.ACTION_CONNECT";
    public static final String ACTION_FAILED = "com.talvetor.xhafe.earthquake.ACTION_FAILED";
    public static final String ACTION_COMPLETED = "com.talvetor.xhafe.earthquake.ACTION_COMPLETED";
    public static final String ACTION_CONNECTED = "com.talvetor.xhafe.earthquake.ACTION_CONNECTED";
    public static final String ACTION_OPEN = "com.talvetor.xhafe.earthquake.ACTION_OPEN";
    public static final String ACTION_CLOSE = "com.talvetor.xhafe.earthquake.ACTION_CLOSE";
    public static final String ACTION_UPDATE = "com.talvetor.xhafe.earthquake.ACTION_UPDATE";

    /**
     * Static, so other components can read the latest list without binding. It is replaced whole,
     * never edited in place.
     */
    public static ArrayList<Earthquake> mEventList;
    private WebSocketEventListener webSocketEventListener;

    private SharedPreferenceManager sharedPreferenceManager;
    private Logger logger;
    /**
     * attempts starts at 0 and the check is <=, so four reconnects (at attempts 0, 1, 2 and 3)
     * happen before the cache fallback.
     */
    private static final int ALLOWED_ATTEMPTS = 3;
    private static final int DELAY_TIME = 5000;
    private static final int PING_INTERVAL = 30;
    /**
     * One minute, in milliseconds, between ACTION_CLOSE and the service stopping itself.
     */
    private static final int TIMEOUT = 1000 * 60;
    /**
     * Non-null only while a shutdown countdown is pending.
     */
    private Timer timer;
    private int attempts = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mEventList = new ArrayList<>();
        logger = LoggingManger.getInstance();
        sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        // Creates the shared helper first, because the adapter's queries return nothing until it
        // exists.
        DatabaseAdapter.getInstance(this);
        // An empty filter loads the newest cached rows up to the configured limit, so screens have
        // data before the socket delivers any.
        mEventList = DatabaseAdapter.getEarthquakesByFilter("",
                sharedPreferenceManager.getResultsLimit(),
                sharedPreferenceManager.getDateFormat());
        sendIntent(ACTION_COMPLETED);
        createSocket();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null){
            logger.log(Level.INFO, intent.getAction());
            if (intent.getAction().equals(ACTION_UPDATE)) refresh();
            // OPEN cancels a pending shutdown. CLOSE starts one only when none is pending, so
            // repeated closes do not restart the minute.
            if (intent.getAction().equals(ACTION_OPEN) && timer != null){
                timer.cancel();
                timer = null;
            }
            if (intent.getAction().equals(ACTION_CLOSE) && timer == null){
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        stopSelf();
                    }
                }, TIMEOUT);
            }
            if (intent.getAction().equals(ACTION_CONNECT)){
                createSocket();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled too, so stopSelf cannot fire after the service is destroyed.
        if (webSocketEventListener != null){
            webSocketEventListener.close();
        }
        webSocketEventListener = null;
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    private void sendIntent(String action){
        Intent local = new Intent();
        local.setAction(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(local);
    }

    private void createSocket(){
        logger.log(Level.INFO, "Socket: Connecting...");
        // Each connection attempt gets a new client.
        OkHttpClient client = new OkHttpClient.Builder()
                .pingInterval(PING_INTERVAL, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url("wss://api.events.example/v1/broadcasts/earthquakes").build();
        webSocketEventListener = new WebSocketEventListener(this);
        client.newWebSocket(request, webSocketEventListener);
        // Stops the dispatcher's executor so its threads can end once their work is done; the
        // socket that already started keeps running.
        client.dispatcher().executorService().shutdown();
    }

    private void refresh(){
        if (webSocketEventListener != null) webSocketEventListener.requestEventsRefresh();
    }

    @Override
    public void onStreamStart() {
        // A stream that starts resets the retry count.
        attempts = 0;
        sendIntent(ACTION_CONNECTED);
    }

    @Override
    public void onStreamComplete(ArrayList<Earthquake> earthquakes) {
        // Keeps a shallow copy, so later changes to the listener's list do not reach mEventList.
        mEventList = (ArrayList<Earthquake>) earthquakes.clone();
        sendIntent(ACTION_COMPLETED);
        DatabaseAdapter.getInstance(this);
        // Saves the stream as the new cache, replacing every row; the getInstance call above makes
        // sure the helper exists.
        DatabaseAdapter.createEarthquakes(earthquakes);
    }

    @Override
    public void onFail() {
        // Each retry sleeps DELAY_TIME on the calling thread, then reconnects. Once the retries
        // run out, attempts is not reset, so later failures go straight to the cache fallback and
        // ACTION_FAILED until a stream starts again.
        if (attempts <= ALLOWED_ATTEMPTS){
            attempts ++;
            try {
                Thread.sleep(DELAY_TIME);
                createSocket();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            DatabaseAdapter.getInstance(this);
            mEventList = DatabaseAdapter.getEarthquakesByFilter("",
                    sharedPreferenceManager.getResultsLimit(),
                    sharedPreferenceManager.getDateFormat());
            sendIntent(ACTION_FAILED);
        }
    }

    @Override
    public void onClose() {

    }

    /**
     * Compares class names against the system's list of running services; returns false when no
     * ActivityManager is available.
     */
    public static boolean isServiceRunning(Context context, Class<?> clazz) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null){
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (clazz.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
