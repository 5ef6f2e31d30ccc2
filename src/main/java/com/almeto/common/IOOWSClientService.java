/*
 * Runs an Android service that keeps one shared, in-memory earthquake list. The list is first
 * filled from the local database, then replaced by results streamed over an OkHttp WebSocket.
 * Start intents drive the service: connect opens the socket, update asks the current listener to
 * re-request events, and close schedules a self-stop after 60 seconds unless an open intent
 * cancels it. The listener reports back through the SocketEvent callbacks. The service copies the
 * results into the static list, stores them and sends local broadcasts, so other code reads the
 * list through the static getters.
 */
package com.almeto.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.almeto.common.models.Earthquake;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class IOOWSClientService extends Service implements IOOWSEarthquakesListener.SocketEvent {
    /**
     * Retry budget checked in onFail against the static attempts counter.
     */
    private static final int ALLOWED_ATTEMPTS = 3;
    private static final int PING_INTERVAL = 30; //seconds
    private static final int DELAY_TIME = 5000; //mills
    private static final int STOP_TIMEOUT = 60000; //mills

    public static final String ACTION_UPDATE = "com.talvetor.xhafe.earthquake.ACTION_UPDATE";
    public static final String ACTION_COMPLETED = "com.talvetor.xhafe.earthquake.ACTION_COMPLETED";
    public static final String ACTION_CONNECT = "com.talvetor.xhafe.earthquake.ACTION_CONNECT";
    public static final String ACTION_CONNECTED = "com.talvetor.xhafe.earthquake.ACTION_CONNECTED";
    public static final String ACTION_FAILED = "com.talvetor.xhafe.earthquake.ACTION_FAILED";
    public static final String ACTION_OPEN = "com.talvetor.xhafe.earthquake.ACTION_OPEN";
    public static final String ACTION_CLOSE = "com.talvetor.xhafe.earthquake.ACTION_CLOSE";

    /**
     * Static so that callers can read it through getEarthquakesList without binding. Its contents
     * are always replaced as a whole, never merged.
     */
    private static final ArrayList<Earthquake> mEarthquakesList = new ArrayList<>(IOOWSEarthquakesListener.ITEMS_LIMIT);
    private static IOOWSClientService instance;
    private static Logger logger = LoggingManger.getInstance();

    private IOOWSEarthquakesListener iooWSEarthquakesListener;
    private OkHttpClient client;
    private SharedPreferenceManager sharedPreferenceManager;
    /**
     * Reset to 0 by onStreamStart, so each successful request restores the full retry budget.
     */
    private static int attempts;

    /**
     * Doubles as the open/closed flag: null means open (see isOpen), and non-null means a stop is
     * pending.
     */
    private static Timer timer;

    public IOOWSClientService() {
        // The ping interval makes OkHttp send a WebSocket ping every 30 seconds to keep the socket
        // alive.
        client = new OkHttpClient.Builder()
                .pingInterval(PING_INTERVAL, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        // The database is loaded before the completed broadcast, so receivers find the cached list
        // already in place.
        loadEarthquakesFromDB();
        sendIntent(ACTION_COMPLETED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            logger.log(Level.INFO, intent.getAction());

            if (intent.getAction().equals(ACTION_UPDATE)) {
                refresh();
            } else if (intent.getAction().equals(ACTION_OPEN)) {
                // An open action cancels a pending stop and marks the service as open again.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } else if (intent.getAction().equals(ACTION_CLOSE)) {
                // A timer is only scheduled when none is pending, so repeated close actions do not
                // restart the 60000 ms countdown.
                if (timer == null) {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer's thread; stopping leads to onDestroy, which
                            // closes the socket.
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
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is only used as a started service.
        return null;
    }

    @Override
    public void onDestroy() {
        instance = null;

        if (null != iooWSEarthquakesListener) {
            iooWSEarthquakesListener.close();
        }
        iooWSEarthquakesListener = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Shuts down OkHttp's dispatcher threads used by this client's calls.
        client.dispatcher().executorService().shutdown();
        super.onDestroy();
    }

    @Override
    public void onStreamStart() {
        // Clearing attempts here means a later failure gets the full number of retries again.
        attempts = 0;
        sendIntent(ACTION_CONNECTED);
    }

    @Override
    public void onStreamComplete(ArrayList<Earthquake> earthquakes) {
        // The argument is the listener's own work list; copying the references keeps this list
        // intact when a later refresh clears the work list.
        mEarthquakesList.clear();
        mEarthquakesList.addAll(earthquakes);
        sendIntent(ACTION_COMPLETED);

        //Data base should be initiated by setting the context
        DatabaseAdapter.getInstance(this);
        DatabaseAdapter.createEarthquakes(earthquakes);
    }

    @Override
    public void onFail() {
        // Reconnects only while open; once a close is pending, failures are ignored.
        if (isOpen()) {
            // Attempts 0 through 3 pass this check, so up to four reconnects happen; the fifth
            // consecutive failure takes the fallback branch.
            if(attempts <= ALLOWED_ATTEMPTS){
                attempts++;

                try {
                    // Blocks the thread delivering the failure callback for 5 seconds before
                    // reconnecting.
                    Thread.sleep(DELAY_TIME);
                    createSocket();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else {
                // On giving up, the list falls back to stored data before the failure broadcast.
                loadEarthquakesFromDB();
                sendIntent(ACTION_FAILED);
            }
        }
    }

    @Override
    public void onClose() {

    }

    private boolean isOpen(){
        return timer == null;
    }

    public static boolean isRunning() {
        return instance != null;
    }

    public static ArrayList<Earthquake> getEarthquakesList() {
        return mEarthquakesList;
    }

    /**
     * Linear scan for the closest event; returns -1 when the list is empty. With distances 5, 2, 2
     * the result is 1, because the strict comparison keeps the first minimum.
     */
    public static int getIndexFromLatLon(double lat, double lon){
        int index = -1;
        if (mEarthquakesList != null) {
            double distance;
            double minDistance = Double.MAX_VALUE;
            for (int i = 0; i < mEarthquakesList.size(); i++) {
                distance = mEarthquakesList.get(i).getDistance(lat, lon);
                if(distance < minDistance){
                    index = i;
                    minDistance = distance;
                }
            }
        }

        return index;
    }

    private void sendIntent(String action){
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Each call builds a new listener and stores it in the field, which refresh and onDestroy then
     * use.
     */
    private void createSocket(){
        logger.log(Level.INFO, "Socket: Connecting...");
        Request request = new Request.Builder()
                .url("https://api.ioo.example/v1/broadcasts/earthquakes")
                .addHeader("X-API-Key", Secure.getIOOWSKey())
                .build();

        iooWSEarthquakesListener = new IOOWSEarthquakesListener(this);
        client.newWebSocket(request, iooWSEarthquakesListener);
    }

    private void refresh(){
        if(iooWSEarthquakesListener != null){
            // Does nothing until a socket has been created by a connect action.
            iooWSEarthquakesListener.requestEventsRefresh();
        }
    }

    private void loadEarthquakesFromDB(){
        DatabaseAdapter.getInstance(this);

        // The query uses the results-limit and date-format preferences.
        ArrayList<Earthquake> earthquakes = DatabaseAdapter.getEarthquakesByFilter("",
                sharedPreferenceManager.getResultsLimit(), sharedPreferenceManager.getDateFormat());
        mEarthquakesList.clear();
        mEarthquakesList.addAll(earthquakes);
    }

    public static void sendIOOServiceIntent(Context context, String action){
        // An explicit intent for this class; onStartCommand dispatches on the action set here.
        Intent ioo = new Intent(context, IOOWSClientService.class);
        ioo.setAction(action);
        context.startService(ioo);
    }
}
