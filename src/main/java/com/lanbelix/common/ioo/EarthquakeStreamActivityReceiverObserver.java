/*
 * Callbacks for the three broadcast kinds: initial list, updated list and error.
 */
package com.lanbelix.common.ioo;

public interface EarthquakeStreamActivityReceiverObserver {

    void onCreateSession(EarthquakeStreamServiceResult result);

    void onUpdateSession(EarthquakeStreamServiceResult result);

    void onErrorSession(EarthquakeStreamServiceResult result);
}
