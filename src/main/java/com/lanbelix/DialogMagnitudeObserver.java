package com.lanbelix;

/**
 * Value is in tenths of magnitude, for example 45 for 4.5.
 */
public interface DialogMagnitudeObserver
{
    void onMagnitudeChanged(int value);
}
