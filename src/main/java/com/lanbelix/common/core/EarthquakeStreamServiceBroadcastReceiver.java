/*
 * Receiver that maps the service's three local broadcasts onto the observer methods of the
 * activity it was built with; that activity must implement EarthquakeStreamServiceObserver or the
 * cast fails. The broadcasts carry no data, so each case reads fresh state from the service: the
 * session message for CONNECTED, and a copy of the earthquake list for COMPLETED and FAILED. Any
 * other action is ignored.
 */
package com.lanbelix.common.core;

public class EarthquakeStreamServiceBroadcastReceiver extends AppBroadcastReceiver {
    public EarthquakeStreamServiceBroadcastReceiver(final AppActivity appActivity) {
        super(appActivity);
    }

    @Override
    protected void onActionReceived(final String action) {
        switch (action) {
            case "com.example.earthquake.ACTION_CONNECTED":
                ((EarthquakeStreamServiceObserver) getAppActivity()).onSessionCreated(EarthquakeStreamService.getSessionMessage());
                break;

            case "com.example.earthquake.ACTION_COMPLETED":
                ((EarthquakeStreamServiceObserver) getAppActivity()).onSessionResult(EarthquakeStreamService.getEarthquakes());
                break;

            case "com.example.earthquake.ACTION_FAILED":
                ((EarthquakeStreamServiceObserver) getAppActivity()).onSessionFailed(EarthquakeStreamService.getEarthquakes());
                break;
        }
    }
}
