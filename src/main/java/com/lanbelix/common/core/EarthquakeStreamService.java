/*
 * Started service that owns the earthquake stream socket and keeps the latest earthquakes in a
 * static list shared with activities. Activities drive it with OPEN, CLOSE, CONNECT and UPDATE
 * intents. The socket callback reports back through the observer methods here, which update the
 * list, persist results and send local broadcasts. The list is loaded from the database in
 * onCreate, replaced on each successful sync, and reloaded from the database once retries are used
 * up. The timer, attempt counter, callback and list are all static, so they outlive any single
 * service instance.
 */
package com.lanbelix.common.core;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

public class EarthquakeStreamService extends AppService implements EarthquakeStreamServiceObserver {
    /**
     * 300000 ms is the five-minute delay between a CLOSE command and stopSelf.
     */
    private static final int TIMEOUT_TIMER = 300000; // 5 min
    private static final int MAX_ATTEMPTS = 3;
    private static final int DELAY_TIME = 5000;

    private static Timer timer;
    private static int attempts = 0;
    private static EarthquakeStreamServiceWebSocketCallback earthquakeStreamServiceWebSocketCallback;

    /**
     * Readers get copies through getEarthquakes, while onInitialise and onSessionResult replace
     * the contents in place.
     */
    private static final ArrayList<EarthquakeModel> EARTHQUAKES = new ArrayList<>(10000);

    public static boolean isConnected() {
        return (null != earthquakeStreamServiceWebSocketCallback && earthquakeStreamServiceWebSocketCallback.isConnected());
    }

    /**
     * Returns a copy of the earthquakes list.
     *
     * @return {@link #EARTHQUAKES}
     */
    public static ArrayList<EarthquakeModel> getEarthquakes() {
        final ArrayList<EarthquakeModel> earthquakeCopy = new ArrayList<>(EARTHQUAKES.size());
        earthquakeCopy.addAll(EARTHQUAKES);

        return earthquakeCopy;
    }

    /**
     * Needs a callback created by CONNECT; before any CONNECT, or after onShutdown, the field is
     * null.
     */
    public static EarthquakeStreamServiceSessionMessage getSessionMessage() {
        return earthquakeStreamServiceWebSocketCallback.getSessionMessage();
    }

    public static void startCommand(final Context context, final String action) {
        final Intent intent = new Intent(context, EarthquakeStreamService.class);
        intent.setAction(action);

        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A null intent carries no action, so dispatch is skipped and the default start mode is
        // returned.
        if (null == intent) {
            return super.onStartCommand(intent, flags, startId);
        }

        final String action = intent.getAction();

        if ("com.example.earthquake.ACTION_OPEN".equals(action)) {
            onOpenCommand();
        } else if ("com.example.earthquake.ACTION_CLOSE".equals(action)) {
            onCloseCommand();
        } else if ("com.example.earthquake.ACTION_CONNECT".equals(action)) {
            onConnectCommand();
        } else if ("com.example.earthquake.ACTION_UPDATE".equals(action)) {
            onUpdateCommand();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.onInitialise();
        // Broadcast right after loading from the database, so a registered activity can show
        // stored earthquakes before any sync completes.
        this.sendBroadcast("com.example.earthquake.ACTION_COMPLETED");
    }

    @Override
    public void onDestroy() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        // Closing the socket here means a self-stop triggered by the CLOSE timer also ends the
        // connection.
        this.onShutdown();

        super.onDestroy();
    }

    @Override
    public void onSessionCreated(EarthquakeStreamServiceSessionMessage sessionMessage) {
        // A successful handshake resets the retry budget for the next run of failures.
        attempts = 0;
        sendBroadcast("com.example.earthquake.ACTION_CONNECTED");
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onSessionFailed(ArrayList<EarthquakeModel> result) {
        // The check comes before the increment, so attempts goes 0 to 3 and allows three retries,
        // each blocking the calling thread for 5 s.
        if (attempts < MAX_ATTEMPTS) {
            attempts++;

            try {
                Thread.sleep(DELAY_TIME);

                onConnectCommand();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // With no retries left, the list falls back to what the database holds, and activities
            // are then told the sync failed.
            this.onInitialise();
            this.sendBroadcast("com.example.earthquake.ACTION_FAILED");
        }
    }

    @Override
    public void onSessionResult(ArrayList<EarthquakeModel> result) {
        // Replaces rather than merges, so the list holds only the latest sync result.
        EARTHQUAKES.clear();
        EARTHQUAKES.addAll(result);

        sendBroadcast("com.example.earthquake.ACTION_COMPLETED");

        // create transactions with the database.
        EarthquakeModel.createEarthquakes(this, result);
    }

    protected void onInitialise() {
        EARTHQUAKES.clear();
        EARTHQUAKES.addAll(EarthquakeModel.getEarthquakes(this));
    }

    protected void onShutdown() {
        if (null != earthquakeStreamServiceWebSocketCallback) {
            earthquakeStreamServiceWebSocketCallback.close();
            earthquakeStreamServiceWebSocketCallback = null;
        }
    }

    protected void onConnectCommand() {
        final String urlWss = String.format("%s/v2/broadcasts/earthquakes", "https://api.quakestream.example");

        final Request request = new Request
            .Builder()
            .url(urlWss)
            .addHeader("X-API-Key", EnvironmentContext.getIooWsApiKey())
            .build();

        //Cancel original websocket if there is one...
        this.onShutdown();

        // The previous socket is closed just above before this callback is stored, so the static
        // field tracks only one connection at a time.
        earthquakeStreamServiceWebSocketCallback = new EarthquakeStreamServiceWebSocketCallback(this);
        HttpClient.getInstance()
            .newWebSocket(request, earthquakeStreamServiceWebSocketCallback);
    }

    protected void onUpdateCommand() {
        // Starts a fresh PING and SYNC round on the current socket; like getSessionMessage, it
        // needs a prior CONNECT.
        earthquakeStreamServiceWebSocketCallback.onCreateSession();
    }

    protected void onOpenCommand() {
        // Cancelling and clearing the timer stops a pending self-stop; with no timer this does
        // nothing.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    protected void onCloseCommand() {
        if (null != timer) {
            timer.cancel();
        }

        // A new timer is made each time, so repeated CLOSE commands restart the five-minute
        // countdown instead of stacking up. An OPEN before the timer fires cancels the stop.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopSelf();
            }
        }, TIMEOUT_TIMER);
    }

    protected void sendBroadcast(final String action) {
        final Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
