/*
 * Receives start, completion and failure events from TsunamiActivityWebViewClient.
 */
package com.lanbelix;

public interface TsunamiActivityWebViewClientObserver {

    void onClientStarted();

    void onClientCompleted();

    void onClientFailed();

}
