/*
 * Runs a sync exchange over an OkHttp WebSocket for a Service that implements SocketEvent. On
 * open, a SYNC request is built from preferences and a PING is sent. The PONG reply calls
 * requestSync, which clears the work list, sends the request and signals onStreamStart. Each
 * SYNC_FRAME with the matching request ID is turned into Earthquake objects in mWorkList.
 * SYNC_CLOSE optionally merges cross-provider duplicates, sorts the list, saves timestamps and
 * delivers it. Closure or failure clears the socket and isDataLoaded.
 */
package com.almeto.common.ws;

import android.app.Service;

import com.almeto.common.DateManager;
import com.almeto.common.JSONParser;
import com.almeto.common.LoggingManger;
import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.comparators.DateDescending;
import com.almeto.common.models.Earthquake;
import com.almeto.common.models.Feature;
import com.almeto.common.models.Geometry;
import com.almeto.common.models.WSMessage;
import com.squareup.okhttp.internal.Internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class StreamingListener extends WebSocketListener {
    public static final int ITEMS_LIMIT = 5000;
    private final DateDescending dateDescending = new DateDescending();
    private final ArrayList<Earthquake> mWorkList = new ArrayList<>(ITEMS_LIMIT);
    private final SocketEvent socketEvent;
    private final SharedPreferenceManager sharedPreferenceManager;
    private WebSocket webSocket;
    private WSMessage wsMessage;
    private boolean isDataLoaded = false;

    public StreamingListener(Service context) {
        // The cast throws ClassCastException if the service does not implement SocketEvent.
        this.socketEvent = (SocketEvent) context;
        this.sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        this.webSocket = webSocket;
        LoggingManger.getInstance().log(Level.INFO, "Socket: onOpen.");
        initSocketDiscovery();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        Internal.logger.log(Level.INFO, String.format("Data received: %s", text));
        WSMessage wsMessage = JSONParser.getInstance().fromJson(text, WSMessage.class);
        // Commands other than these three are ignored.
        switch (wsMessage.getCommand()) {
            case "SYNC_FRAME":
                this.onStreamProgress(wsMessage);
                break;

            case "SYNC_CLOSE":
                this.onStreamComplete();
                break;

            case "PONG":
                this.requestSync();
                break;
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        LoggingManger.getInstance().log(Level.INFO, "Socket: onClosing.");
        // Cancels the connection at once instead of sending a close frame back.
        webSocket.cancel();
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        LoggingManger.getInstance().log(Level.INFO, "Socket: onClosed.");
        this.webSocket = null;
        isDataLoaded = false;
        this.socketEvent.onClose();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        LoggingManger.getInstance().log(Level.INFO, "Socket: onFailure.");
        this.webSocket = null;
        isDataLoaded = false;
        this.socketEvent.onFail();
    }

    private void onStreamProgress(WSMessage wsMessage) {
        // Frames from an earlier request are dropped. this.wsMessage is set in onOpen, before the
        // PING that leads to any sync.
        if (!wsMessage.getRequestID().equals(this.wsMessage.getRequestID())) return;
        for (Feature feature : wsMessage.getData()) {
            Earthquake earthquake = feature.getProperties();
            if (this.sharedPreferenceManager.isCapitalizeEnabled()) earthquake.setPlace(earthquake.getPlace().toUpperCase());
            // Server times are parsed as UTC with this fixed pattern. The milliseconds are kept
            // for sorting and duplicate checks, and the strings are rewritten in the user's date
            // format.
            Date date = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss", earthquake.getTimeString());
            Date update = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss", earthquake.getUpdateTime());
            earthquake.setTimeMills(date.getTime());
            earthquake.setUpdateMills(update.getTime());
            String dateFormat = this.sharedPreferenceManager.getDateFormat();
            earthquake.setTimeString(DateManager.getStringFromDate(dateFormat, date.getTime()));
            earthquake.setUpdateTime(DateManager.getStringFromDate(dateFormat, update.getTime()));
            String day = DateManager.getStringFromDate("yyyy-MM-dd", date.getTime());
            String hour = DateManager.getStringFromDate("HH", date.getTime());
            // Coordinates come longitude first, so pair[1] is latitude and pair[0] is longitude.
            // The third value goes to setIpo.
            double[] pair = feature.getGeometry().getCoordinates();
            earthquake.setLat(pair[1]);
            earthquake.setLon(pair[0]);
            earthquake.setIpo(pair[2]);
            earthquake.setDateFormat(dateFormat);
            earthquake.setStatsDate(day);
            earthquake.setStatsTime(hour);
            // An event is new if it is later than the saved data timestamp, or if it arrives after
            // a sync has finished. With a saved stamp of 1000, an event at 900 is not new in the
            // first sync but is new once isDataLoaded is true.
            earthquake.setNew(sharedPreferenceManager.getDataTimeStamp() < earthquake.getTimeMills() || isDataLoaded);
            mWorkList.add(earthquake);
        }
    }

    private void onStreamComplete() {
        // Merging runs before sorting, so the pairwise scan works on the list in arrival order.
        if (this.sharedPreferenceManager.isAutoMergeEnabled()) {
            HashMap<String, Integer> prioritizedProviders = this.sharedPreferenceManager.getProvidersPriorities();
            mergeEvents(prioritizedProviders);
        }
        Collections.sort(mWorkList, dateDescending);
        sharedPreferenceManager.saveUpdateTimestamp();
        // After the descending sort, index 0 is the newest event. Its time becomes the stamp for
        // the next isNew check, and an empty list leaves the stamp unchanged.
        if (mWorkList.size() > 0)
            this.sharedPreferenceManager.saveDataTimeStamp(mWorkList.get(0).getTimeMills());
        LoggingManger.getInstance().log(Level.INFO, "Sync completed.");
        // The receiver gets mWorkList itself, which the next requestSync clears.
        this.socketEvent.onStreamComplete(mWorkList);
        isDataLoaded = true;
    }

    private void sendMessage(String message) {
        if (this.webSocket != null)
            this.webSocket.send(message);
    }

    /**
     * Each matching pair marks for removal the event whose provider has the higher priority
     * number. With A=1 and B=2, B's event is dropped, and on a tie the event at i is dropped.
     * Keying by id means an event matched more than once is removed only once.
     */
    private void mergeEvents(HashMap<String, Integer> prioritizedProviders) {
        HashMap<String, Earthquake> mDuplicates = new HashMap<>();
        int size = this.mWorkList.size();
        for (int i = 0; i < size; i++) {
            for (int j = i; j < size; j++) {
                if (this.eventComparator(this.mWorkList.get(i), this.mWorkList.get(j), i, j)) {
                    if (prioritizedProviders.get(mWorkList.get(i).getProvider()) < prioritizedProviders.get(mWorkList.get(j).getProvider()))
                        mDuplicates.put(this.mWorkList.get(j).getId(), this.mWorkList.get(j));
                    else
                        mDuplicates.put(this.mWorkList.get(i).getId(), this.mWorkList.get(i));
                }
            }
        }
        this.mWorkList.removeAll(mDuplicates.values());
    }

    private boolean eventComparator(Earthquake reference, Earthquake comparer, int indexA, int indexB) {
        boolean equal;
        long timeDiff = Math.abs(reference.getTimeMills() - comparer.getTimeMills());
        double magDiff = Math.abs(reference.getMag() - comparer.getMag());
        double distance = Geometry.distanceBetweenTwoPoints(
                reference.getLat(), reference.getLon(),
                comparer.getLat(), comparer.getLon(), 0, 0);
        // Two events count as the same event when they are within 100000 in the distance returned
        // by distanceBetweenTwoPoints, within 0.5 magnitude, and within 10000 ms. They must also
        // come from different providers and sit at different indexes.
        equal = distance <= 100000
                && magDiff <= 0.5 && timeDiff <= 10000
                && !reference.getProvider().equals(comparer.getProvider()) && indexA != indexB;
        return equal;
    }

    public boolean isConnected() {
        // The socket is set in onOpen and cleared on close or failure.
        return this.webSocket != null;
    }

    public void initSocketDiscovery() {
        // The request is built once per connection and reused by requestSync. Preference changes
        // therefore take effect on the next open.
        this.wsMessage = new WSMessage()
                .setCommand("SYNC")
                .setLowerMagnitude(this.sharedPreferenceManager.getLowerMagnitudeThreshold())
                .setProviders(this.sharedPreferenceManager.getEnabledProvidersList())
                .setPingTime(System.currentTimeMillis());
        // Only the PING goes out here. The PONG reply is what starts the sync.
        sendMessage("{\"command\": \"PING\"}");
    }

    public void requestSync() {
        LoggingManger.getInstance().log(Level.INFO, "Requesting sync...");
        isDataLoaded = false;
        this.mWorkList.clear();
        // The current time is passed to calcLatency. The ping time was recorded in
        // initSocketDiscovery.
        this.wsMessage.calcLatency(System.currentTimeMillis());
        LoggingManger.getInstance().log(Level.INFO, String.format("Sending message for the request ID: %s", this.wsMessage.getRequestID()));
        sendMessage(JSONParser.getInstance().toJson(this.wsMessage));
        this.socketEvent.onStreamStart();
    }

    public void close() {
        if (this.webSocket != null) this.webSocket.close(1000, "");
    }

    public interface SocketEvent {
        void onStreamStart();

        void onStreamComplete(ArrayList<Earthquake> data);

        void onFail();

        void onClose();
    }
}
