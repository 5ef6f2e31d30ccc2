/*
 * Callbacks for the three outcomes of a sync session, implemented both by the service and by
 * activities reached through the broadcast receiver.
 */
package com.lanbelix.common.core;

import java.util.ArrayList;

public interface EarthquakeStreamServiceObserver {
    void onSessionCreated(final EarthquakeStreamServiceSessionMessage sessionMessage);

    void onSessionResult(final ArrayList<EarthquakeModel> result);

    void onSessionFailed(final ArrayList<EarthquakeModel> result);
}
