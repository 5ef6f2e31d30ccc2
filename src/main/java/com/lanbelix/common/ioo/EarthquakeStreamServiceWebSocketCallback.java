/*
 * Keeps an earthquake list in step with a streaming server over a WebSocket. A sync starts with
 * onCreateSync or onCreateFullSync, which seed the id-keyed maps from the caller's list and send a
 * SYNC request with a fresh request id. SYNC_FRAME replies then upsert features into currentItems,
 * and SYNC_CLOSE turns that map into a sorted list for the owning service. The open, failure and
 * close paths cast the service to EarthquakeStreamServiceWebSocketCallbackObserver, so it must
 * implement that interface. The maps and sessionMessage are shared between the synchronized sync
 * starters and the unsynchronized message handlers.
 */
package com.lanbelix.common.ioo;

import android.util.Log;

import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppService;
import com.lanbelix.common.core.AppServiceWebSocketCallback;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.Feature;
import com.lanbelix.common.core.Geometry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import okhttp3.Response;
import okhttp3.WebSocket;

public final class EarthquakeStreamServiceWebSocketCallback extends AppServiceWebSocketCallback {
    public EarthquakeStreamServiceWebSocketCallback(AppService service) {
        super(service);
    }
    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        EarthquakeStreamServiceWebSocketCallbackObserver observer =
                (EarthquakeStreamServiceWebSocketCallbackObserver) getAppService();
        observer.onCreateSocket();
    }
    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        EarthquakeStreamSessionMessage message = EarthquakeStreamSessionMessage.fromJson(text);
        // Only frame and close commands are acted on; any other command is ignored.
        switch (message.getCommand()) {
            case EarthquakeStreamSessionMessage.COMMAND_SYNC_FRAME:
                onFrameReceived(message);
                break;
            case EarthquakeStreamSessionMessage.COMMAND_SYNC_CLOSE:
                onCloseReceived();
                break;
        }
    }
    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        EarthquakeStreamServiceWebSocketCallbackObserver observer =
                (EarthquakeStreamServiceWebSocketCallbackObserver) getAppService();
        observer.onErrorSocket();
    }
    /**
     * Picks the kind of sync. If the stored update time is before the reference date from
     * getSessionReferenceDate, everything is re-requested; otherwise currentItems is seeded from
     * the caller's list and only updates after the stored time are asked for.
     */
    public synchronized void onCreateSync(
            ArrayList<EarthquakeModel> currentItems) {
        Log.d("ESSWSC", "On Create Sync...");
        App app = getAppService().getApp();
        // Read before setUpdatedAfter overwrites it, so the request uses the previous sync point
        // rather than the new one.
        long updatedAfter = app.getUpdatedAfter();
        Date appDatetime = app.getUpdatedAfterAsDate();
        Date sessionDatetime = getSessionReferenceDate();
        // Next sync starts slightly before now so that no update is missed
        long guard = 45000L;
        // With now at 1,000,000 ms the stored value becomes 955,000, so the next incremental
        // request overlaps the last 45 seconds.
        app.setUpdatedAfter(System.currentTimeMillis() - guard);
        if (appDatetime.before(sessionDatetime)) {
            onCreateFullSync(currentItems);
        } else {
            // Keyed by id, so if the caller's list repeats an id, the later item wins.
            this.currentItems.clear();
            for (EarthquakeModel item : currentItems) {
                String id = item.getId();
                this.currentItems.put(id, item);
            }
            onCreateSession(updatedAfter);
        }
    }
    /**
     * The caller's items go only into deletableItems. They reach the result only if the server
     * sends them again, and then they keep their isNew flag.
     */
    public synchronized void onCreateFullSync(
            ArrayList<EarthquakeModel> currentItems) {
        Log.d("ESSWSC", "On Create Full Sync...");
        this.currentItems.clear();
        deletableItems.clear();
        for (EarthquakeModel item : currentItems) {
            String id = item.getId();
            deletableItems.put(id, item);
        }
        // Zero is the lower time bound here, where the incremental path passes the stored time.
        double updatedAfter = 0;
        onCreateSession(updatedAfter);
    }
    /**
     * Replacing sessionMessage gives a new request id, so frames still arriving for an earlier
     * request are dropped in onFrameReceived.
     */
    private synchronized void onCreateSession(double updatedAfter) {
        Log.d("ESSWSC", "On Create Session...");
        App app = getAppService().getApp();
        String clientID = app.getClientId();
        double minMag = app.getLowerIntensityThreshold();
        Set<String> providers = app.getSources();
        sessionMessage = new EarthquakeStreamSessionMessage(
                clientID, "SYNC", minMag, providers, updatedAfter);
        sendMessage(sessionMessage.toJson());
    }
    private void onFrameReceived(EarthquakeStreamSessionMessage message) {
        Log.d("ESSWSC", "On Frame Received...");
        // Drops frames from any request other than the latest one.
        if (!sessionMessage.getRequestId().equals(message.getRequestId())) {
            return;
        }
        for (Feature feature : message.getData()) {
            EarthquakeModel proxy = feature.getProperties();
            Geometry geometry = feature.getGeometry();
            String source = proxy.getSource();
            EarthquakeModel item = new EarthquakeModel(
                    proxy, geometry, source);
            String id = item.getId();
            // The isNew flag is inherited from currentItems first, then from deletableItems, and
            // only otherwise set to true. For example, an id the caller held with isNew false
            // stays false, and an unseen id becomes true.
            if (!currentItems.containsKey(id)) {
                if (deletableItems.containsKey(id)) {
                    boolean isNew = deletableItems.get(id).isNew();
                    item.setNew(isNew);
                } else {
                    item.setNew(true);
                }
            } else {
                boolean isNew = currentItems.get(id).isNew();
                item.setNew(isNew);
            }
            // put replaces, so repeated frames for one id update that entry instead of adding a
            // duplicate.
            currentItems.put(id, item);
        }
    }
    private void onCloseReceived() {
        Log.d("ESSWSC", "On Close Received...");
        App app = getAppService().getApp();
        Collection<EarthquakeModel> collection =
                currentItems.values();
        ArrayList<EarthquakeModel> items =
                new ArrayList<>(collection);
        // Merging happens only when the app setting is on, ruled by the source priority map.
        if (app.hasMerge()) {
            EarthquakeModel.merge(items, app.getSourcePriorityMap());
        }
        Collections.sort(items,
                new EarthquakeDateComparator(false));
        // Clearing drops the pre-full-sync items, so any the server did not resend are absent from
        // the result and no longer affect later flags.
        deletableItems.clear();
        EarthquakeStreamServiceWebSocketCallbackObserver observer =
                (EarthquakeStreamServiceWebSocketCallbackObserver) getAppService();
        observer.onUpdateSocket(items);
    }
    /**
     * Returns the current time with its hour, minute, second and millisecond fields set to zero,
     * in the default time zone.
     */
    private Date getSessionReferenceDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
    /**
     * Maps id to the latest model of the running sync; the initial capacity of 10000 avoids
     * rehashing for large lists.
     */
    private final HashMap<String, EarthquakeModel> currentItems =
            new HashMap<>(10000);
    private final HashMap<String, EarthquakeModel> deletableItems =
            new HashMap<>(10000);
    /**
     * Null until the first session request is built.
     */
    private EarthquakeStreamSessionMessage sessionMessage;
}
