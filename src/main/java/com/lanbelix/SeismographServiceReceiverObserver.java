/*
 * Callbacks that a screen-state receiver makes into the service when the display turns on or off.
 */
package com.lanbelix;

public interface SeismographServiceReceiverObserver
{
    void onActivateScreen();

    void onDeactivateScreen();
}
