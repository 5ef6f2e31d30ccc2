package com.lanbelix;

/**
 * Value in km, from 0 to 3000; 0 is displayed as "any".
 */
public interface DialogDistanceObserver
{
    void onDistanceChanged(int value);
}
