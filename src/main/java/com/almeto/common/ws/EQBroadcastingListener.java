/*
 * Runs the websocket conversation that syncs earthquakes and reports progress to the owning
 * service through SocketEvent. On open it prepares a SYNC request and sends PING. The PONG reply
 * triggers requestSync, which clears the work list and sends the request. SYNC_FRAME messages
 * carrying the same request ID are converted into Earthquake objects and appended. SYNC_CLOSE
 * optionally merges cross-provider duplicates, then sorts the list, saves timestamps and hands it
 * to the service. Closing or failure clears the socket, so isConnected turns false and sends are
 * dropped.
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

public class EQBroadcastingListener extends WebSocketListener {

    public static final int ITEMS_LIMIT = 5000;
    private final DateDescending dateDescending = new DateDescending();
    private final ArrayList<Earthquake> mWorkList = new ArrayList<>(ITEMS_LIMIT);
    private final SocketEvent socketEvent;
    private final SharedPreferenceManager sharedPreferenceManager;
    /**
     * The pending SYNC request. Its request ID filters incoming frames, so initSocketDiscovery
     * must set it before any PONG or frame arrives.
     */
    private WSMessage wsMessage;
    private WebSocket webSocket;
    /**
     * True only between a completed stream and the next requestSync or disconnect; every frame
     * arriving in that window is marked new.
     */
    private boolean isDataLoaded = false;

    public EQBroadcastingListener(Service service) {
        // The service must implement SocketEvent, otherwise this cast throws ClassCastException.
        this.socketEvent = (SocketEvent) service;
        this.sharedPreferenceManager = SharedPreferenceManager.getInstance(service);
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
                onStreamProgress(wsMessage);
                break;
            case "SYNC_CLOSE":
                onStreamComplete();
                break;
            case "PONG":
                requestSync();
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
        // The socket is cancelled at once instead of replying to the peer's close.
        webSocket.cancel();
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        LoggingManger.getInstance().log(Level.INFO, "Socket: onClosed.");
        this.webSocket = null;
        isDataLoaded = false;
        socketEvent.onClose();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        LoggingManger.getInstance().log(Level.INFO, "Socket: onFailure.");
        this.webSocket = null;
        isDataLoaded = false;
        socketEvent.onFail();
    }

    private void onStreamProgress(final WSMessage message) {
        // Frames for any other request ID are dropped, so a stream interrupted by a fresh SYNC
        // cannot mix into the new list.
        if (!message.getRequestID().equals(this.wsMessage.getRequestID())) return;
        for (Feature feature : message.getData()) {
            Earthquake earthquake = feature.getProperties();
            if (sharedPreferenceManager.isCapitalizeEnabled()) {
                earthquake.setPlace(earthquake.getPlace().toUpperCase());
            }
            // Both times are parsed as UTC, stored as epoch milliseconds, then rewritten in the
            // user's date format. statsDate and statsTime keep a day key and an hour key.
            Date date = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss", earthquake.getTimeString());
            Date updateDate = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss", earthquake.getUpdateTime());
            earthquake.setTimeMills(date.getTime());
            earthquake.setUpdateMills(updateDate.getTime());
            String dateFormat = sharedPreferenceManager.getDateFormat();
            earthquake.setTimeString(DateManager.getStringFromDate(dateFormat, date.getTime()));
            earthquake.setUpdateTime(DateManager.getStringFromDate(dateFormat, updateDate.getTime()));
            String statsDate = DateManager.getStringFromDate("yyyy-MM-dd", date.getTime());
            String statsTime = DateManager.getStringFromDate("HH", date.getTime());
            // Coordinates arrive as longitude, then latitude, then a third value stored through
            // setIpo.
            double[] coords = feature.getGeometry().getCoordinates();
            earthquake.setLat(coords[1]);
            earthquake.setLon(coords[0]);
            earthquake.setIpo(coords[2]);
            earthquake.setDateFormat(dateFormat);
            earthquake.setStatsDate(statsDate);
            earthquake.setStatsTime(statsTime);
            // An event is new when it is later than the data timestamp saved by the previous
            // completed sync.
            earthquake.setNew(sharedPreferenceManager.getDataTimeStamp() < earthquake.getTimeMills() || isDataLoaded);
            mWorkList.add(earthquake);
        }
    }

    private void onStreamComplete() {
        if (sharedPreferenceManager.isAutoMergeEnabled()) {
            mergeEvents(sharedPreferenceManager.getProvidersPriorities());
        }
        // After sorting, the first element's time becomes the data timestamp that the next sync
        // compares against in setNew. The update timestamp is saved even when the list is empty.
        Collections.sort(mWorkList, dateDescending);
        sharedPreferenceManager.saveUpdateTimestamp();
        // An empty result keeps the previous data timestamp.
        if (mWorkList.size() > 0)
            sharedPreferenceManager.saveDataTimeStamp(mWorkList.get(0).getTimeMills());
        LoggingManger.getInstance().log(Level.INFO, "Sync completed.");
        // The service receives this list itself, not a copy, and requestSync later clears it.
        socketEvent.onStreamComplete(mWorkList);
        isDataLoaded = true;
    }

    private void sendMessage(String message) {
        if (this.webSocket != null) {
            this.webSocket.send(message);
        }
    }

    public boolean isConnected() {
        return this.webSocket != null;
    }

    private void mergeEvents(HashMap<String, Integer> providersInfo) {
        HashMap<String, Earthquake> duplicated = new HashMap<>();
        int totalSize = mWorkList.size();
        for (int i = 0; i < totalSize; i++) {
            // Starting j at i visits each unordered pair once; the pair of an element with itself
            // is rejected by the index check in eventComparator.
            for (int j = i; j < totalSize; j++) {
                if (eventComparator(mWorkList.get(i), mWorkList.get(j), i, j)) {
                    // The event whose provider has the smaller priority number is kept and the
                    // other is marked. On equal priority the element at i is marked. Example: with
                    // priorities A=1 and B=2 and a matching A/B pair, the B event is removed.
                    // Keying by id stores an event once even if it matches several others.
                    if (providersInfo.get(mWorkList.get(i).getProvider()) < providersInfo.get(mWorkList.get(j).getProvider())) {
                        duplicated.put(mWorkList.get(j).getId(), mWorkList.get(j));
                    } else {
                        duplicated.put(mWorkList.get(i).getId(), mWorkList.get(i));
                    }
                }
            }
        }
        mWorkList.removeAll(duplicated.values());
    }

    // Events from different providers that are close in place, time and magnitude are treated as the same event
    private boolean eventComparator(Earthquake earthquake1, Earthquake earthquake2, int index1, int index2) {
        long timeDiff = Math.abs(earthquake1.getTimeMills() - earthquake2.getTimeMills());
        double magDiff = Math.abs(earthquake1.getMag() - earthquake2.getMag());
        double distance = Geometry.distanceBetweenTwoPoints(earthquake1.getLat(), earthquake1.getLon(), earthquake2.getLat(), earthquake2.getLon(), 0.0, 0.0);
        // Example: two events with magnitudes 4.2 and 4.6, from different providers and 8 seconds
        // apart, match when their distance is within 100000. The same pair 12 seconds apart does
        // not match, because the time limit is 10 seconds.
        return distance <= 100000 && magDiff <= 0.5 && timeDiff <= 10 * 1000 &&
                !earthquake1.getProvider().equals(earthquake2.getProvider()) && index1 != index2;
    }

    public void initSocketDiscovery() {
        // The ping time recorded here lets requestSync compute latency when PONG arrives.
        this.wsMessage = new WSMessage()
                .setCommand("SYNC")
                .setLowerMagnitude(sharedPreferenceManager.getLowerMagnitudeThreshold())
                .setProviders(sharedPreferenceManager.getEnabledProvidersList())
                .setPingTime(System.currentTimeMillis());
        sendMessage("{\"command\": \"PING\"}");
    }

    public void requestSync() {
        LoggingManger.getInstance().log(Level.INFO, "Requesting sync...");
        // State is reset before sending, so the frames of the new request fill an empty list.
        isDataLoaded = false;
        mWorkList.clear();
        wsMessage.calcLatency(System.currentTimeMillis());
        LoggingManger.getInstance().log(Level.INFO, String.format("Sending message for the request ID: %s", wsMessage.getRequestID()));
        sendMessage(JSONParser.getInstance().toJson(wsMessage));
        // onStreamStart fires once the request is handed to the socket, which resets the service's
        // retry count.
        socketEvent.onStreamStart();
    }

    public void close() {
        if (webSocket != null) {
            // Uses close code 1000 for a normal closure and does nothing when already
            // disconnected.
            webSocket.close(1000, "");
        }
    }

    public interface SocketEvent {
        void onStreamStart();

        void onStreamComplete(ArrayList<Earthquake> mWorkList);

        void onFail();

        void onClose();
    }
}
