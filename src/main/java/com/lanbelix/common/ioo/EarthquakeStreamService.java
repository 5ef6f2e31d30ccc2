/*
 * Background service that holds one web socket stream of earthquakes and shares its latest list
 * with activities. Activities send commands as intent actions: a create request opens the socket
 * or resumes an open one, and a shutdown request starts a 45 second timer that closes the socket
 * and stops the service unless another create cancels it. Socket events arrive through the
 * observer methods, refresh an in-memory list loaded from SQLite on first use and saved back on
 * each update, and are rebroadcast locally with the same action strings.
 */
package com.lanbelix.common.ioo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppService;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.SqLiteClient;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

public final class EarthquakeStreamService extends AppService implements EarthquakeStreamServiceWebSocketCallbackObserver {

    /**
     * CREATE and UPDATE act both as commands and as broadcast actions, ERROR is only broadcast,
     * and SHUTDOWN and FULL_UPDATE are only commands.
     */
    public static final String ACTION_CREATE = "com.example.earthquakepro.EarthquakeStreamService.ACTION_CREATE";
    public static final String ACTION_UPDATE = "com.example.earthquakepro.EarthquakeStreamService.ACTION_UPDATE";
    public static final String ACTION_ERROR = "com.example.earthquakepro.EarthquakeStreamService.ACTION_ERROR";
    public static final String ACTION_SHUTDOWN = "com.example.earthquakepro.EarthquakeStreamService.ACTION_SHUTDOWN";
    public static final String ACTION_FULL_UPDATE = "com.example.earthquakepro.EarthquakeStreamService.ACTION_FULL_UPDATE";

    private final EarthquakeStreamServiceContext earthquakeStreamServiceContext = new EarthquakeStreamServiceContext();
    /**
     * Non-null while a socket is open or opening; create requests use it to choose between opening
     * and resuming, and the error and teardown paths set it back to null.
     */
    private EarthquakeStreamServiceWebSocketCallback webSocketCallback;
    /**
     * The pending delayed shutdown, or null when none is scheduled.
     */
    private Timer shutdownTimer;

    public static void createOrResume(Context context) {
        startCommand(context, ACTION_CREATE);
    }

    public static void scheduleShutdown(Context context) {
        startCommand(context, ACTION_SHUTDOWN);
    }

    public static void update(Context context) {
        startCommand(context, ACTION_FULL_UPDATE);
    }

    public static void startCommand(Context context, String action) {
        Intent intent = new Intent(context, EarthquakeStreamService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action, so it goes straight to the superclass.
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        String action = intent.getAction();
        // Any other action, including ACTION_ERROR, matches no branch and is ignored.
        if (ACTION_CREATE.equals(action)) onCreateOrResumeSession();
        else
        if (ACTION_SHUTDOWN.equals(action)) onShutdownSession();
        else
        if (ACTION_UPDATE.equals(action)) onUpdateSession();
        else
        if (ACTION_FULL_UPDATE.equals(action)) onFullUpdateSession();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreateSocket() {
        Log.d("EarthquakeStreamService", "onCreateSocket...");
        // The list may need a database read, so the work runs on its own thread; the socket gets
        // the list to sync before activities receive it.
        new Thread(() -> {
            ArrayList<EarthquakeModel> earthquakes = getEarthquakes();
            {
                // The field is read once into a local because onErrorSocket or onDestroySession
                // can null it between the check and the call.
                EarthquakeStreamServiceWebSocketCallback c = webSocketCallback;
                if (c != null) c.onCreateSync(earthquakes);
            }
            sendMessage(ACTION_CREATE, earthquakes);
        }).start();
    }

    @Override
    public void onUpdateSocket(ArrayList<EarthquakeModel> earthquakes) {
        Log.d("EarthquakeStreamService", "onUpdateSocket...");
        new Thread(() -> {
            // Takes the same monitor as getEarthquakes, so a first load still in progress can't
            // overwrite this newer list once it finishes.
            synchronized (EarthquakeStreamService.this) {
                earthquakeStreamServiceContext.setEarthquakes(earthquakes);
            }
            createEarthquakes(getApp().getSqLiteClient(), earthquakes);
            sendMessage(ACTION_UPDATE, earthquakes);
        }).start();
    }

    @Override
    public void onErrorSocket() {
        Log.d("EarthquakeStreamService", "onErrorSocket...");
        // Nulling the callback afterwards makes the next create request open a fresh socket
        // instead of resuming the failed one.
        sendMessage(ACTION_ERROR, getEarthquakes());
        webSocketCallback = null;
    }

    private void onCreateOrResumeSession() {
        if (webSocketCallback != null) {
            onResumeSession();
            return;
        }
        Log.d("EarthquakeStreamService", "onCreateSession...");
        // A pending shutdown would close the new socket.
        if (shutdownTimer != null) {
            shutdownTimer.cancel();
            shutdownTimer = null;
        }
        // Starts filling the cache in the background while the socket connects; getEarthquakes is
        // synchronized, so a later caller waits for this load instead of repeating it.
        onPrefetchSession();
        String url = String.format("%s/v1/earthquakes", "https://ioo-ws.example");
        String api = App.getIooWsApiKey();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("X-API-Key", api)
                .build();
        // The callback is stored before the socket is opened, so the socket observer methods and
        // the sync requests find it set.
        webSocketCallback = new EarthquakeStreamServiceWebSocketCallback(this);
        getApp().getOkHttpClient().newWebSocket(request, webSocketCallback);
    }

    /**
     * Both sync requests do nothing while no socket is open; they differ only in calling
     * onCreateSync or onCreateFullSync with the current list.
     */
    private void onUpdateSession() {
        Log.d("EarthquakeStreamService", "onUpdateSession...");
        new Thread(() -> {
            ArrayList<EarthquakeModel> earthquakes = getEarthquakes();
            EarthquakeStreamServiceWebSocketCallback c = webSocketCallback;
            if (c != null) c.onCreateSync(earthquakes);
        }).start();
    }

    private void onFullUpdateSession() {
        Log.d("EarthquakeStreamService", "onFullUpdateSession...");
        new Thread(() -> {
            ArrayList<EarthquakeModel> earthquakes = getEarthquakes();
            EarthquakeStreamServiceWebSocketCallback c = webSocketCallback;
            if (c != null) c.onCreateFullSync(earthquakes);
        }).start();
    }

    private void onResumeSession() {
        Log.d("EarthquakeStreamService", "onResumeSession...");
        // A returning activity gets the current list at once through an ACTION_CREATE broadcast,
        // and cancelling the timer stops the pending shutdown from closing the session it
        // rejoined.
        sendMessage(ACTION_CREATE, getEarthquakes());
        {
            Timer t = shutdownTimer;
            if (t != null) {
                t.cancel();
                shutdownTimer = null;
            }
        }
    }

    private void onShutdownSession() {
        Log.d("EarthquakeStreamService", "onShutdownSession...");
        {
            Timer t = shutdownTimer;
            if (t != null) t.cancel();
        }
        // Each request restarts the delay: requests at 0 s and 30 s end the session at 75 s.
        final Timer timer = new Timer();
        shutdownTimer = timer;
        shutdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling its own Timer ends the timer's thread once this task returns;
                // onDestroySession runs on that thread first.
                timer.cancel();
                onDestroySession();
            }
        }, 45000L);
    }

    private void onPrefetchSession() {
        Log.d("EarthquakeStreamService", "onPrefetchSession...");
        new Thread(() -> {
            getEarthquakes();
        }).start();
    }

    private synchronized void onDestroySession() {
        Log.d("EarthquakeStreamService", "onDestroySession...");
        {
            EarthquakeStreamServiceWebSocketCallback c = webSocketCallback;
            if (c != null) {
                // The socket is closed through the callback; stopSelf then ends the service, so a
                // later command starts a new instance with an empty cache.
                c.close();
            }
            webSocketCallback = null;
        }
        stopSelf();
    }

    private void sendMessage(String action, ArrayList<EarthquakeModel> earthquakes) {
        EarthquakeStreamServiceResult r = new EarthquakeStreamServiceResult(earthquakes);
        Intent intent = r.toIntent(this, EarthquakeStreamActivityReceiver.class, action);
        // sendBroadcastSync delivers to registered receivers before it returns, on the calling
        // thread, so the observer methods run on whichever thread sent the message.
        getApp().getLocalBroadcastManager().sendBroadcastSync(intent);
    }

    /**
     * Reads the database only while nothing is cached, then returns the cached list object itself;
     * readers get copies through EarthquakeStreamServiceResult.
     */
    private synchronized ArrayList<EarthquakeModel> getEarthquakes() {
        if (!earthquakeStreamServiceContext.hasEarthquakes()) {
            ArrayList<EarthquakeModel> earthquakes = getEarthquakes(getApp().getSqLiteClient(),"");
            earthquakeStreamServiceContext.setEarthquakes(earthquakes);
        }
        return earthquakeStreamServiceContext.getEarthquakes();
    }

    /**
     * Static synchronization locks the class, not the service instance. Each of the four columns
     * place, magnitude, time and ipo appears twice, and all eight placeholders get the same
     * pattern, so a row matches when any of them contains query; query "Tok" becomes "%Tok%". Any
     * % or _ in query acts as a wildcard. Rows come newest first by time_mills, and 10000 is only
     * an initial capacity.
     */
    public static synchronized ArrayList<EarthquakeModel> getEarthquakes(SqLiteClient sqLiteClient, String query) {
        SQLiteDatabase db = sqLiteClient.getReadableDatabase();
        ArrayList<EarthquakeModel> earthquakes = new ArrayList<>(10000);
        Cursor cursor = db.rawQuery(String.format(
                "SELECT * FROM %s WHERE " +
                        "%s LIKE ? " +
                        "OR %s LIKE ? " +
                        "OR %s LIKE ? " +
                        "OR %s LIKE ? " +
                        "OR %s LIKE ? " +
                        "OR %s LIKE ? " +
                        "OR %s LIKE ? " +
                        "OR %s LIKE ? ORDER BY time_mills DESC",
                "earthquakes", "place", "place", "magnitude",
                "magnitude", "time", "time", "ipo",
                "ipo"),
                new String[]{"%" + query + "%", "%" + query + "%", "%" + query + "%", "%" + query + "%",
                        "%" + query + "%", "%" + query + "%", "%" + query + "%", "%" + query + "%"});
        while (cursor.moveToNext()) {
            EarthquakeModel earthquake = new EarthquakeModel(cursor);
            earthquakes.add(earthquake);
        }
        cursor.close();
        return earthquakes;
    }

    /**
     * The delete and the inserts commit together, so the table ends up holding exactly this list;
     * CONFLICT_REPLACE keeps the last of any rows that share a key.
     */
    private synchronized void createEarthquakes(SqLiteClient sqLiteClient, ArrayList<EarthquakeModel> earthquakes) {
        SQLiteDatabase db = sqLiteClient.getWritableDatabase();
        db.beginTransaction();
        db.delete("earthquakes", null, null);
        for (int i = 0; i < earthquakes.size(); i++) {
            db.insertWithOnConflict("earthquakes", null, earthquakes.get(i).toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
