/*
 * Receives the chosen magnitude in tenths when the slider is released.
 */
package com.lanbelix.common.widget;

public interface DialogIntensityObserver
{
    void onIntensity(int value);
}
