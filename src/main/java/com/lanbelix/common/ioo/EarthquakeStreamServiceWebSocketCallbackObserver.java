/*
 * Lets the earthquake stream callback report a socket opening, a socket failure, and each
 * finished, sorted sync list.
 */
package com.lanbelix.common.ioo;

import com.lanbelix.common.core.EarthquakeModel;

import java.util.ArrayList;

public interface EarthquakeStreamServiceWebSocketCallbackObserver {
    void onCreateSocket();
    void onErrorSocket();
    void onUpdateSocket(ArrayList<EarthquakeModel> items);
}
