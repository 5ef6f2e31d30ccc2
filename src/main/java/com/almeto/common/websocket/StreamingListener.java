/*
 * Runs a ping-then-sync exchange over an OkHttp WebSocket to download earthquake events for a
 * Service. onOpen builds the SYNC request from saved preferences and sends PING, and a PONG reply
 * triggers requestSync, which clears the work list and sends the request. Each SYNC_FRAME with the
 * matching request ID is converted and appended, and SYNC_CLOSE merges, sorts, stores timestamps
 * and hands the list to the Service. The work list, the pending request and the isDataLoaded flag
 * are shared across these steps, so frames are only accepted after initSocketDiscovery has run.
 */
package com.almeto.common.websocket;

import android.app.Service;

import com.almeto.common.DateManager;
import com.almeto.common.JsonParser;
import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.comparators.DateDescending;
import com.almeto.common.models.Earthquake;
import com.almeto.common.models.Feature;
import com.almeto.common.models.Geometry;
import com.almeto.common.models.WSMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class StreamingListener extends WebSocketListener {

    public interface SocketEvent {
        void onClose();

        void onFail();

        void onStreamStart();

        void onStreamComplete(ArrayList<Earthquake> list);
    }

    private final SocketEvent mSocketEvent;
    private WebSocket mWebSocket;
    private final SharedPreferenceManager mSharedPreferenceManager;
    /**
     * Reused across syncs: requestSync clears it, and onStreamComplete passes this same instance
     * to the Service, so a later sync empties the list the Service received.
     */
    private final ArrayList<Earthquake> mWorkList = new ArrayList<>(5000);
    private final DateDescending mDateDescending = new DateDescending();
    private WSMessage mWsMessage;
    /**
     * True only between a SYNC_CLOSE and the next requestSync; while true, every accepted event is
     * flagged new.
     */
    private boolean isDataLoaded = false;


    public StreamingListener(Service service) {
        mSocketEvent = (SocketEvent) service;
        mSharedPreferenceManager = SharedPreferenceManager.getInstance(service);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        mWebSocket = webSocket;
        initSocketDiscovery();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        WSMessage websocketMessage = JsonParser.getInstance().fromJson(text, WSMessage.class);
        switch (websocketMessage.getCommand()) {
            case "SYNC_FRAME":
                onStreamProgress(websocketMessage);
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
        // Drops the connection at once with cancel instead of answering with a close frame.
        webSocket.cancel();
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        mWebSocket = null;
        mSocketEvent.onClose();
        isDataLoaded = false;
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        mWebSocket = null;
        mSocketEvent.onFail();
        isDataLoaded = false;
    }

    private void onStreamProgress(WSMessage message) {
        // Ignore frames that don't belong to the current sync request
        if (!message.getRequestID().equals(mWsMessage.getRequestID())) {
            return;
        }
        Earthquake eqDetail;
        for (Feature feature : message.getData()) {
            eqDetail = feature.getProperties();
            if (mSharedPreferenceManager.isCapitalizeEnabled()) {
                eqDetail.setPlace(eqDetail.getPlace().toUpperCase());
            }
            // Parses the server's UTC time strings into Dates and stores their epoch milliseconds,
            // then overwrites the same string fields with the user's chosen format, so the server
            // format is gone after this point.
            Date eventDate = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss", eqDetail.getTimeString());
            Date updateDate = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss", eqDetail.getUpdateTime());
            eqDetail.setTimeMills(eventDate.getTime());
            eqDetail.setUpdateMills(updateDate.getTime());

            String desiredFormat = mSharedPreferenceManager.getDateFormat();
            eqDetail.setTimeString(DateManager.getStringFromDate(desiredFormat, eventDate.getTime()));
            eqDetail.setUpdateTime(DateManager.getStringFromDate(desiredFormat, updateDate.getTime()));

            String statsDate = DateManager.getStringFromDate("yyyy-MM-dd", eventDate.getTime());
            String statsTime = DateManager.getStringFromDate("HH", eventDate.getTime());

            // Coordinates are read longitude first, then latitude, with the third value going to
            // setIpo.
            double coordinates[] = feature.getGeometry().getCoordinates();
            eqDetail.setLat(coordinates[1]);
            eqDetail.setLon(coordinates[0]);
            eqDetail.setIpo(coordinates[2]);

            eqDetail.setDateFormat(desiredFormat);
            eqDetail.setStatsDate(statsDate);
            eqDetail.setStatsTime(statsTime);

            // On the first load only events newer than the saved data time stamp are marked as new
            if (mSharedPreferenceManager.getDataTimeStamp() < eqDetail.getTimeMills() || isDataLoaded) {
                eqDetail.setNew(true);
            } else {
                eqDetail.setNew(false);
            }

            mWorkList.add(eqDetail);
        }
    }


    private void onStreamComplete() {
        // Merging runs before sorting so duplicates are removed from the list that gets sorted and
        // delivered.
        if (mSharedPreferenceManager.isAutoMergeEnabled()) {
            mergeEvents(mSharedPreferenceManager.getProvidersPriorities());
        }
        Collections.sort(mWorkList, mDateDescending);
        // Set the time in which we last updated our data
        mSharedPreferenceManager.saveUpdateTimestamp();
        // When our list has at least one object, we keep track of latest data time stamp
        if (mWorkList.size() > 0) {
            // Only the first entry after sorting with mDateDescending is stored; an empty result
            // leaves the previous data timestamp in place.
            mSharedPreferenceManager.saveDataTimeStamp(mWorkList.get(0).getTimeMills());
        }
        mSocketEvent.onStreamComplete(mWorkList);
        isDataLoaded = true;
    }

    private void sendMessage(String message) {
        if (mWebSocket != null) {
            mWebSocket.send(message);
        }
    }

    /**
     * Visits each unordered pair once, since sub starts at main and equal indices are rejected by
     * eventComparator. For each match, the event whose provider has the larger priority value is
     * collected for removal, or the main one on a tie. Every provider in the list needs a priority
     * entry, because the Integer values are unboxed for the comparison. Keying by ID collects an
     * event matched several times only once.
     */
    private void mergeEvents(HashMap<String, Integer> providersPriorities) {
        HashMap<String, Earthquake> uniqueEvents = new HashMap<>();
        int size = mWorkList.size();
        for (int main = 0; main < size; main++) {
            for (int sub = main; sub < size; sub++) {
                if (eventComparator(mWorkList.get(main), mWorkList.get(sub), main, sub)) {
                    if (providersPriorities.get(mWorkList.get(main).getProvider()) <
                            providersPriorities.get(mWorkList.get(sub).getProvider())) {
                        uniqueEvents.put(mWorkList.get(sub).getId(), mWorkList.get(sub));
                    } else {
                        uniqueEvents.put(mWorkList.get(main).getId(), mWorkList.get(main));
                    }
                }
            }
        }
        mWorkList.removeAll(uniqueEvents.values());
    }


    /**
     * Two reports match when the returned distance is at most 100,000, magnitudes differ by at
     * most 0.5, times by at most 10,000 ms, and providers and indices differ. For example, M4.2 at
     * 12:00:00 and M4.5 at 12:00:08 pass the magnitude and time checks (0.3, 8000 ms).
     */
    private boolean eventComparator(Earthquake lhs, Earthquake rhs, int index, int i) {
        long timeDiff = Math.abs(lhs.getTimeMills() - rhs.getTimeMills());
        double magDiff = Math.abs(lhs.getMag() - rhs.getMag());
        double distance = Geometry.distanceBetweenTwoPoints(lhs.getLat(), lhs.getLon(), rhs.getLat(), rhs.getLon(), 0.0, 0.0);
        return distance <= 100 * 1000 &&
                magDiff <= .5 && timeDiff <= 10_000 &&
                !lhs.getProvider().equals(rhs.getProvider()) &&
                index != i;
    }

    /**
     * False before the first onOpen and again after onClosed or onFailure.
     */
    public boolean isConnected() {
        return mWebSocket != null;
    }

    public void initSocketDiscovery() {
        // Kept in mWsMessage because frames are later matched against its request ID and
        // requestSync sends it after the PONG. setPingTime records when the PING went out, and
        // requestSync later passes the PONG arrival time to calcLatency.
        mWsMessage = new WSMessage()
                .setCommand("SYNC")
                .setLowerMagnitude(mSharedPreferenceManager.getLowerMagnitudeThreshold())
                .setProviders(mSharedPreferenceManager.getEnabledProvidersList())
                .setPingTime(System.currentTimeMillis());
        sendMessage("{\"command\": \"PING\"}");
    }

    public void requestSync() {
        // Clearing first drops leftovers from an earlier sync; isDataLoaded is reset so this
        // sync's frames use the saved-timestamp rule.
        mWorkList.clear();
        mWsMessage.calcLatency(System.currentTimeMillis());
        sendMessage(JsonParser.getInstance().toJson(mWsMessage));
        isDataLoaded = false;
        mSocketEvent.onStreamStart();
    }

    public void close() {
        if (mWebSocket != null) {
            mWebSocket.close(1000, "");
        }
    }
}
