/*
 * Streams earthquake events over an OkHttp WebSocket for a Service that implements SocketEvent.
 * When the socket opens, requestEventsRefresh resets the work list, creates a random request ID
 * and sends a JSON request. Each text message other than "END" is parsed by Gson into Features,
 * dropped if its request ID differs, given display dates, coordinates and a "new" flag, and
 * appended to the list. On "END" the list is optionally merged across providers, sorted, saved as
 * timestamps and handed to the service. Close and failure clear the shared socket and reset the
 * loaded flag.
 */
package com.talvetor.xhafe.earthquakepro.controllers;

import android.app.Service;

import com.talvetor.xhafe.earthquakepro.controllers.comparators.DateDescending;
import com.talvetor.xhafe.earthquakepro.models.Earthquake;
import com.talvetor.xhafe.earthquakepro.models.Features;
import com.talvetor.xhafe.earthquakepro.models.Geometry;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketEventListener extends WebSocketListener {

    private static final String DATE_FORMAT_AS_SERVER = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DATE_FORMAT_FOR_STATISTICS = "yyyy-MM-dd";
    private static final String TIME_FORMAT_FOR_STATISTICS = "HH";

    private final SocketEvent socketEvent;
    private final SharedPreferenceManager sharedPreferenceManager;
    /**
     * Static, so every listener instance sends and closes through the last opened socket; it is
     * null after close or failure.
     */
    private static WebSocket webSocket;
    private Logger logger;

    /**
     * False until the current request's "END" arrives; onStreamProgress only marks events as old
     * while it is false.
     */
    private boolean isDataLoaded = false;

    /**
     * Replaced on each refresh, so messages still arriving for an earlier request are ignored.
     */
    private String mRequestID;
    private ArrayList<Earthquake> mWorkList;
    private final Gson gson = new Gson();
    private final DateDescending dateDescending = new DateDescending();

    WebSocketEventListener(Service service) {
        // The service must implement SocketEvent, otherwise this cast throws ClassCastException.
        socketEvent = (SocketEvent) service;
        logger = LoggingManger.getInstance();
        sharedPreferenceManager = SharedPreferenceManager.getInstance(service);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);

        // Stored before the refresh so that sendMessage has a socket to write to.
        WebSocketEventListener.webSocket = webSocket;
        logger.log(Level.INFO, "Socket: onOpen.");
        requestEventsRefresh();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);

        // Only the exact text "END" finishes a stream; any other text is parsed as one event.
        if (!text.equals("END"))
            onStreamProgress(text);
        else
            onStreamComplete();
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);

        logger.log(Level.INFO, "Socket: onClosing.");
        // Cancel drops the connection at once instead of answering the close handshake.
        webSocket.cancel();
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);

        logger.log(Level.INFO, "Socket: onClosed.");

        WebSocketEventListener.webSocket = null;
        isDataLoaded = false;

        socketEvent.onClose();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);

        logger.log(Level.INFO, "Socket: onFailure.");
        WebSocketEventListener.webSocket = null;
        isDataLoaded = false;

        socketEvent.onFail();
    }

    private void onStreamProgress(final String message) {

        logger.log(Level.INFO, String.format("Message received: %s", message));

        boolean isNewEvent = true;

        // Reading the JSON message.
        Features features = gson.fromJson(message, Features.class);

        // If the received message belongs to a different/previous request, ignore it.
        if (!features.requestID.equals(mRequestID))
            return;

        // Decoding message..
        Earthquake earthquake = features.properties;

        // Capitalize the event location string if needed.
        if (sharedPreferenceManager.isCapitalizeEnabled()) {
            earthquake.setPlace(earthquake.getPlace().toUpperCase());
        }

        // Converting the UTC dates and times to the local equivalent.
        Date date = DateManager.getDateFromUTCString(DATE_FORMAT_AS_SERVER, earthquake.getTimeString());
        Date updateDate = DateManager.getDateFromUTCString(DATE_FORMAT_AS_SERVER, earthquake.getUpdateTime());

        // Updating the earthquake properties..
        earthquake.setTimeMills(date.getTime());
        earthquake.setUpdateMills(updateDate.getTime());

        // Making dates strings..
        final String dateFormat = sharedPreferenceManager.getDateFormat();
        earthquake.setTimeString(DateManager.getStringFromDate(dateFormat, date.getTime()));
        earthquake.setUpdateTime(DateManager.getStringFromDate(dateFormat, updateDate.getTime()));

        // Splitting date and time for the statistics.
        String statsDate = DateManager.getStringFromDate(DATE_FORMAT_FOR_STATISTICS, date.getTime());
        String statsTime = DateManager.getStringFromDate(TIME_FORMAT_FOR_STATISTICS, date.getTime());

        // Assign earthquake coordinates.
        earthquake.setLat(features.geometry.coordinates[1]);
        earthquake.setLon(features.geometry.coordinates[0]);
        earthquake.setIpo(features.geometry.coordinates[2]);

        // Saving the last date format and stats date and time.
        earthquake.setDateFormat(dateFormat);
        earthquake.setStatsDate(statsDate);
        earthquake.setStatsTime(statsTime);

        long timestamp = sharedPreferenceManager.getDataTimeStamp();

        // If the event date/time is equals/less than the last saved data timestamp and data is not loaded yet,
        // then it is not a new event.
        if (timestamp >= earthquake.getTimeMills() && !isDataLoaded) {
            isNewEvent = false;
        }
        earthquake.setNew(isNewEvent);
        mWorkList.add(earthquake);
    }

    private void onStreamComplete() {

        // If auto merge feature is enabled, then merge.
        if (sharedPreferenceManager.isAutoMergeEnabled()) {
            mergeEvents(sharedPreferenceManager.getProvidersPriorities());
        }

        // Sorting runs after merging, so removed duplicates are never sorted.
        Collections.sort(mWorkList, dateDescending);

        // Saving the time-stamp of the service update.
        sharedPreferenceManager.saveUpdateTimestamp();
        if (mWorkList.size() > 0) {
            sharedPreferenceManager.saveDataTimeStamp(mWorkList.get(0).getTimeMills());
        }
        logger.log(Level.INFO, "Event update complete.");
        socketEvent.onStreamComplete(mWorkList);
        // Set after the callback, so the service sees the list before later messages count as new.
        isDataLoaded = true;
    }

    private void sendMessage(final String message) {

        // Without an open socket the request is dropped silently.
        if (webSocket != null)
            webSocket.send(message);
    }

    private String buildPayload(String requestID) {

        JSONObject mainJsonObject = new JSONObject();

        // With no preference manager the payload is an empty JSON object.
        if (sharedPreferenceManager != null) {
            try {
                // Id of this request.
                mainJsonObject.put("requestID", requestID);
                // Api key
                mainJsonObject.put("apiKey", "YOUR_API_KEY");
                // Magnitude threshold.
                mainJsonObject.put("minMag", sharedPreferenceManager.getLowerMagnitudeThreshold());
                // Nested JSON - providers
                ArrayList<String> providers = sharedPreferenceManager.getEnabledProvidersList();
                JSONArray jsonArray = new JSONArray();
                for (String p : providers) {
                    jsonArray.put(p);
                }
                mainJsonObject.put("providers", jsonArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mainJsonObject.toString();
    }

    /**
     * For each matching pair, the event whose provider has the smaller priority value stays and
     * the other is queued; on equal values the left one is removed. Provider A at 1 and B at 2
     * removes B's event. Keying by ID queues an event only once even if it matches several others.
     */
    private void mergeEvents(HashMap<String, Integer> map) {

        HashMap<String, Earthquake> toRemove = new HashMap<>();
        int size = mWorkList.size();

        for (int x = 0; x < size; x++) {
            // Starting at x checks each unordered pair once; x equal to y is rejected by
            // eventComparator.
            for (int y = x; y < size; y++) {

                if (eventComparator(mWorkList.get(x), mWorkList.get(y), x, y)) {

                    if (map.get(mWorkList.get(x).getProvider()) < map.get(mWorkList.get(y).getProvider())) {
                        toRemove.put(mWorkList.get(y).getId(), mWorkList.get(y));
                    } else {
                        toRemove.put(mWorkList.get(x).getId(), mWorkList.get(x));
                    }
                }
            }
        }

        mWorkList.removeAll(toRemove.values());
    }

    /**
     * Two events count as the same quake when they are at most 10000 ms apart, at most 100000
     * apart by Geometry.distanceBetweenTwoPoints, within 0.5 magnitude, from different providers
     * and at different indices. For example, events 8 s apart with magnitudes 4.1 and 4.4 from two
     * providers match if close enough.
     */
    private boolean eventComparator(Earthquake left, Earthquake right, int x, int y) {

        final long timeDifferenceMills = Math.abs(left.getTimeMills() - right.getTimeMills());
        final double magnitudeDifference = Math.abs(left.getMag() - right.getMag());
        final double distanceBetweenPoints = Geometry.distanceBetweenTwoPoints(
                left.getLat(), left.getLon(), right.getLat(), right.getLon(), 0, 0);

        boolean timeCheck = timeDifferenceMills <= 10000;
        if (timeCheck) {
            if (distanceBetweenPoints <= 100000 && magnitudeDifference <= 0.5) {
                 return !left.getProvider().equals(right.getProvider()) && x != y;
            }
        }

        return false;
    }

    void requestEventsRefresh() {

        logger.log(Level.INFO, "Requesting event update...");
        isDataLoaded = false;
        // A new list instead of clear(), so the list passed to an earlier onStreamComplete is not
        // changed by later messages.
        mWorkList = new ArrayList<>();
        mRequestID = UUID.randomUUID().toString();
        logger.log(Level.INFO, String.format("Sending message for the request ID: %s", mRequestID));
        sendMessage(buildPayload(mRequestID));
        // Signalled even when no socket was available to send the request.
        socketEvent.onStreamStart();
    }

    void close() {

        if (webSocket != null) {
            // Code 1000 is the WebSocket normal closure; onClosing and onClosed follow.
            webSocket.close(1000, "");
        }
    }

    /**
     * Per refresh the service receives onStreamStart, then onStreamComplete once "END" arrives;
     * onClose or onFail reports the end of the connection.
     */
    public interface SocketEvent {

        void onStreamStart();
        void onStreamComplete(ArrayList<Earthquake> earthquakes);
        void onClose();
        void onFail();
    }
}
