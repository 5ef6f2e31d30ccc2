/*
 * Callbacks the service receives when the screen turns on or off.
 */
package com.lanbelix.instruments;

public interface SeismographServiceBroadcastReceiverObserver {
    void onScreenActivated();
    void onScreenDeactivated();
}
