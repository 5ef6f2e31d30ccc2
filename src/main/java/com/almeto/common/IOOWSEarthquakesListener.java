/*
 * Acts as an OkHttp WebSocket listener that requests earthquake events and assembles the streamed
 * reply. On open, it sends a Gson-serialized request built from the magnitude threshold and
 * enabled providers, then signals the owner that the stream has started. Every text message other
 * than "END" is parsed as a Features object, dropped if its request ID differs from the latest
 * request, and normalized into the work list. "END" optionally merges duplicates reported by
 * different providers, sorts the list newest first, saves timestamps and hands the list to the
 * owner. Close and failure clear the socket and notify the owner.
 */
package com.almeto.common;

import android.app.Service;

import com.almeto.common.comparators.DateDescending;
import com.almeto.common.models.Earthquake;
import com.almeto.common.models.Features;
import com.almeto.common.models.Geometry;
import com.almeto.common.models.IOOWSRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class IOOWSEarthquakesListener extends WebSocketListener{
    static final int ITEMS_LIMIT = 5000;

    private final Gson gson = new Gson();
    private final DateDescending dateDescending = new DateDescending();
    /**
     * Reused across requests: it is cleared in requestEventsRefresh, and the same object is passed
     * to the owner on completion.
     */
    private final ArrayList<Earthquake> mWorkList = new ArrayList<>(ITEMS_LIMIT);

    private IOOWSRequest iooWSRequest;
    private final IOOWSEarthquakesListener.SocketEvent socketEvent;
    private final SharedPreferenceManager sharedPreferenceManager;
    private WebSocket webSocket;
    /**
     * True only between an END message and the next refresh request; it forces the new badge on
     * any event parsed in that window.
     */
    private boolean isDataLoaded;
    private final Logger logger;

    public interface SocketEvent{
        void onStreamStart();
        void onStreamComplete(ArrayList<Earthquake> earthquakes);
        void onFail();
        void onClose();
    }

    IOOWSEarthquakesListener(Service service) {
        logger = LoggingManger.getInstance();
        isDataLoaded = false;
        // The service passed in must implement SocketEvent, otherwise this cast throws
        // ClassCastException.
        socketEvent = (IOOWSEarthquakesListener.SocketEvent) service;
        sharedPreferenceManager = SharedPreferenceManager.getInstance(service);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        // Until the socket is stored here, sendMessage and close do nothing.
        this.webSocket = webSocket;
        logger.log(Level.INFO, "Socket: onOpen.");
        requestEventsRefresh();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        // "END" is the end-of-stream marker; every other text frame is one event.
        if(!text.equals("END")) {
            onStreamProgress(text);
        }else {
            onStreamComplete();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        logger.log(Level.INFO, "Socket: onClosing.");
        // Cancels at once instead of replying to the close handshake.
        webSocket.cancel();

    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        logger.log(Level.INFO, "Socket: onClosed.");
        //Close Callbacks

        this.webSocket = null;
        this.isDataLoaded = false;
        socketEvent.onClose();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        logger.log(Level.INFO, "Socket: onFailure.");
        //Fail Callbacks

        this.webSocket = null;
        this.isDataLoaded = false;
        socketEvent.onFail();
    }

    private void onStreamProgress(String json){
        final Features features = gson.fromJson(json, Features.class);

        // Drops messages for an older request, because requestEventsRefresh replaces iooWSRequest
        // for each new request.
        if(!features.getRequestID().equals(iooWSRequest.getRequestID())){
            return;
        }

        final Earthquake earthquake = features.getProperties();

        //To Properties Uppercase Places Name
        if(sharedPreferenceManager.isCapitalizeEnabled()){
            earthquake.setPlace(earthquake.getPlace().toUpperCase());
        }

        // The raw UTC strings must be parsed here, before the setters further down overwrite them
        // with display-formatted text.
        Date occurDate = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss", earthquake.getTimeString());
        Date updateDate = DateManager.getDateFromUTCString("yyyy-MM-dd'T'HH:mm:ss", earthquake.getUpdateTime());

        earthquake.setTimeMills(occurDate.getTime());
        earthquake.setUpdateMills(updateDate.getTime());

        String dateFormat = sharedPreferenceManager.getDateFormat();
        String timeValue = DateManager.getStringFromDate(dateFormat, occurDate.getTime());
        String updateTimeValue = DateManager.getStringFromDate(dateFormat, updateDate.getTime());

        // Date and hour strings stored on the event for statistics.
        String stuffDate = DateManager.getStringFromDate("yyyy-MM-dd", occurDate.getTime());
        String stuffTime = DateManager.getStringFromDate("HH", occurDate.getTime());

        // Coordinates are read as longitude, latitude, then a third value.
        double[] coords = features.getGeometry().getCoordinates();

        earthquake.setTimeString(timeValue);
        earthquake.setUpdateTime(updateTimeValue);
        earthquake.setLon(coords[0]);
        earthquake.setLat(coords[1]);
        earthquake.setIpo(coords[2]);
        earthquake.setDateFormat(dateFormat);
        earthquake.setStatsDate(stuffDate);
        earthquake.setStatsTime(stuffTime);

        //Set New Badge
        boolean isNew = sharedPreferenceManager.getDataTimeStamp() < earthquake.getTimeMills()
                || isDataLoaded;
        earthquake.setNew(isNew);

        mWorkList.add(earthquake);
    }

    private void onStreamComplete(){
        if(sharedPreferenceManager.isAutoMergeEnabled()) {
            mergeEvents(sharedPreferenceManager.getProvidersPriorities());
        }

        //Sorting items by time
        Collections.sort(mWorkList, dateDescending);

        //Finishing it
        sharedPreferenceManager.saveUpdateTimestamp();
        // The list is sorted newest first, so index 0 holds the latest event time. An empty result
        // keeps the previous stored timestamp.
        if(mWorkList.size() > 0) {
            sharedPreferenceManager.saveDataTimeStamp(mWorkList.get(0).getTimeMills());
        }

        logger.log(Level.INFO, "Event update complete.");
        // Hands over the work list itself, not a copy.
        socketEvent.onStreamComplete(mWorkList);
        this.isDataLoaded = true;
    }

    private void sendMessage(String text){
        if (webSocket != null) {
            webSocket.send(text);
        }
    }

    private void mergeEvents(HashMap<String, Integer> providePriorities){
        // Keyed by event id, so an event flagged in several pairs is collected once.
        HashMap<String, Earthquake> deleteItems = new HashMap<>();
        int longJjArrayRowsCounter = mWorkList.size();

        for (int i = 0; i < longJjArrayRowsCounter; i++){
            // The inner loop starts at i, and eventComparator rejects i == j, so each unordered
            // pair is checked once.
            for (int j = i; j < longJjArrayRowsCounter; j++){
                if(eventComparator(mWorkList.get(i), mWorkList.get(j), i, j)){
                    // The lower priority number is kept. Example: provider A with priority 1
                    // against provider B with priority 2 removes the B event; equal priorities
                    // remove the event at i.
                    if(providePriorities.get(mWorkList.get(i).getProvider()) < providePriorities.get(mWorkList.get(j).getProvider())){
                        deleteItems.put(mWorkList.get(j).getId(), mWorkList.get(j));
                    }else{
                        deleteItems.put(mWorkList.get(i).getId(), mWorkList.get(i));
                    }
                }
            }
        }

        // Removal happens after both loops so that the indices stay valid during the scan.
        mWorkList.removeAll(deleteItems.values());
    }

    private boolean eventComparator(Earthquake event1, Earthquake event2, int i, int j){
        long timeCheck = Math.abs(event1.getTimeMills() - event2.getTimeMills());
        double magCheck = Math.abs(event1.getMag() - event2.getMag());
        double latCheck = Geometry.distanceBetweenTwoPoints(event1.getLat(), event1.getLon(), event2.getLat(), event2.getLon(), 0.0, 0.0);

        // A duplicate is within 100000 units of distance, 0.5 magnitude and 10000 ms, from a
        // different provider. Example: 8000 ms apart, magnitudes 4.2 and 4.6 → duplicate if close
        // enough.
        return latCheck <= 100*1000 && magCheck <= 0.5 && timeCheck <= 10*1000
                && !event1.getProvider().equals(event2.getProvider())
                && i != j;
    }

    void requestEventsRefresh(){
        logger.log(Level.INFO, "Requesting event update...");
        isDataLoaded = false;
        // Clearing here discards any partial stream from the previous request.
        mWorkList.clear();

        // Replaces the request whose ID onStreamProgress compares against.
        iooWSRequest = new IOOWSRequest(sharedPreferenceManager.getLowerMagnitudeThreshold(),
                sharedPreferenceManager.getEnabledProvidersList());

        logger.log(Level.INFO, String.format("Sending message for the request ID: %s", iooWSRequest.getRequestID()));
        // If the socket is not open yet, the message is dropped; onOpen calls this method again.
        sendMessage(gson.toJson(iooWSRequest));
        // The service resets its retry counter in onStreamStart.
        socketEvent.onStreamStart();
    }

    void close(){
        if(webSocket != null){
            // Code 1000 is the WebSocket normal-closure status.
            webSocket.close(1000, "");
        }
    }
}
