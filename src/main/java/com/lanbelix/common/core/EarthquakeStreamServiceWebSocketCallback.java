/*
 * Socket callback that runs one sync round. On open it sends PING and prepares a SYNC message; on
 * PONG it clears its list and sends that SYNC. On each SYNC_FRAME it adds the features tagged with
 * the current request ID, and on SYNC_CLOSE it optionally merges duplicates across providers,
 * sorts, saves timestamps and hands the list to the service. Failures are reported to the service
 * with whatever list has been gathered so far. The service must implement
 * EarthquakeStreamServiceObserver, since each report casts it.
 */
package com.lanbelix.common.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanbelix.common.fdsn.FdsnwsTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Response;
import okhttp3.WebSocket;

public class EarthquakeStreamServiceWebSocketCallback extends AppServiceWebSocketCallback {
    /**
     * Separate from the service's static list, which copies from this one in onSessionResult.
     */
    private final ArrayList<EarthquakeModel> EARTHQUAKES = new ArrayList<>(10000);
    private final EarthquakeDateComparator EARTHQUAKE_DATE_COMPARATOR = new EarthquakeDateComparator(false);

    private EarthquakeStreamServiceSessionMessage sessionMessage;
    /**
     * True only from a SYNC_CLOSE until the next PONG or failure; while it is true, every added
     * earthquake counts as new.
     */
    private boolean hasDataAvailable = false;

    public EarthquakeStreamServiceWebSocketCallback(final AppService appService) {
        super(appService);
    }

    public EarthquakeStreamServiceSessionMessage getSessionMessage() {
        return sessionMessage;
    }

    @Override
    public void onOpen(final WebSocket webSocket, final Response response) {
        super.onOpen(webSocket, response);

        onCreateSession();
    }

    @Override
    public void onMessage(final WebSocket webSocket, final String text) {
        super.onMessage(webSocket, text);

        final EarthquakeStreamServiceSessionMessage responseBody = JsonParser
            .getInstance()
            .fromJson(text, EarthquakeStreamServiceSessionMessage.class);

        // Any other command, including SYNC, is ignored.
        switch (responseBody.getCommand()) {
            case EarthquakeStreamServiceSessionMessage.COMMAND_PONG:
                this.onPongReceived();
                break;

            case EarthquakeStreamServiceSessionMessage.COMMAND_SYNC_FRAME:
                this.onFrameReceived(responseBody);
                break;

            case EarthquakeStreamServiceSessionMessage.COMMAND_SYNC_CLOSE:
                this.onCloseReceived();
                break;
        }
    }

    @Override
    public void onFailure(final @NonNull WebSocket webSocket, final @NonNull Throwable t, final @Nullable Response response) {
        super.onFailure(webSocket, t, response);

        ((EarthquakeStreamServiceObserver) getAppService()).onSessionFailed(EARTHQUAKES);
        hasDataAvailable = false;
    }

    public void onCreateSession() {
        // The SYNC message is built now but sent only when the PONG arrives.
        sendMessage("{\"command\": \"PING\"}");

        final SharedPreferences sharedPreferences = getAppService()
            .getSharedPreferences();

        /*
         * Prepare the handshake for a new round of synchronization.
         */
        sessionMessage = new EarthquakeStreamServiceSessionMessage(
            EarthquakeStreamServiceSessionMessage.COMMAND_SYNC,
            sharedPreferences.getLowerMagnitudeThreshold(),
            sharedPreferences.getEnabledSources()
        );
    }

    public void onPongReceived() {
        hasDataAvailable = false;
        EARTHQUAKES.clear();

        // sendMessage calls prepare first, so latency covers the time from building the message at
        // PING until this PONG.
        sendMessage(sessionMessage);
        ((EarthquakeStreamServiceObserver) getAppService()).onSessionCreated(sessionMessage);
    }

    protected void onFrameReceived(final EarthquakeStreamServiceSessionMessage responseBody) {
        final SharedPreferences sharedPreferences = getAppService()
            .getSharedPreferences();

        // Frames carrying another request ID are dropped, so a late frame from an earlier round
        // cannot mix into this one.
        if (this.sessionMessage.getRequestID().equals(responseBody.getRequestID())) {
            EarthquakeModel earthquakeModel;

            for (final Feature feature : responseBody.getData()) {
                if (!EARTHQUAKES.contains(feature.getProperties())) {
                    earthquakeModel = new EarthquakeModel(feature.getProperties(), feature.getGeometry(), feature.getProperties().getProvider());
                    // An earthquake is new if it is later than the last saved earthquake time; for
                    // example, a saved time of 1000 and an event at 1500 give true.
                    earthquakeModel.setIsNew(sharedPreferences.getLastEarthquakeTimestamp() < earthquakeModel.getTimeInMs() || hasDataAvailable);
                    EARTHQUAKES.add(earthquakeModel);
                }
            }
        }
    }

    protected void onCloseReceived() {
        final SharedPreferences sharedPreferences = getAppService()
            .getSharedPreferences();

        if (sharedPreferences.isAutoMergeEnabled()) {
            onMerge(
                sharedPreferences.getSourcesPriorities()
            );
        }

        // After sorting, element 0's time becomes the saved last-earthquake timestamp that
        // onFrameReceived compares against in the next round.
        Collections.sort(EARTHQUAKES, EARTHQUAKE_DATE_COMPARATOR);

        /*
         * Update the local preferences.
         */
        sharedPreferences.saveLastUpdateTimestamp();

        // An empty result leaves the previous timestamp in place.
        if (EARTHQUAKES.size() > 0) {
            sharedPreferences.saveLastEarthquakeTimestamp(EARTHQUAKES.get(0).getTimeInMs());
        }

        /*
         * Publish the updated information.
         */
        ((EarthquakeStreamServiceObserver) getAppService()).onSessionResult(EARTHQUAKES);
        hasDataAvailable = true;
    }

    protected void onMerge(final HashMap<String, Integer> sourcesPriorities) {
        final HashMap<String, EarthquakeModel> duplicateEarthquakes = new HashMap<>();

        final int earthquakeSize = EARTHQUAKES.size();

        EarthquakeModel earthquakeA;
        EarthquakeModel earthquakeB;

        Integer priorityA;
        Integer priorityB;

        for (int indexLeft = 0; indexLeft < earthquakeSize; indexLeft++) {
            // Starting at indexLeft visits each unordered pair once, plus each item paired with
            // itself; onCompare receives both indices.
            for (int indexRight = indexLeft; indexRight < earthquakeSize; indexRight++) {
                earthquakeA = EARTHQUAKES.get(indexLeft);
                earthquakeB = EARTHQUAKES.get(indexRight);

                if (FdsnwsTask.onCompare(earthquakeA, earthquakeB, indexLeft, indexRight)) {
                    priorityA = sourcesPriorities.get(earthquakeA.getProvider());
                    priorityB = sourcesPriorities.get(earthquakeB.getProvider());

                    // The lower number wins: with priorities 1 for A and 2 for B, B is dropped,
                    // and on a tie A is dropped.
                    if (priorityA < priorityB) {
                        duplicateEarthquakes.put(earthquakeB.getId(), earthquakeB);
                    } else {
                        duplicateEarthquakes.put(earthquakeA.getId(), earthquakeA);
                    }
                }
            }
        }

        // The map is keyed by ID, so an earthquake marked in several pairs is listed only once for
        // removal.
        EARTHQUAKES.removeAll(duplicateEarthquakes.values());
    }

    protected void sendMessage(final EarthquakeStreamServiceSessionMessage sessionMessage) {
        sessionMessage.prepare();

        sendMessage(sessionMessage.toJson());
    }
}
