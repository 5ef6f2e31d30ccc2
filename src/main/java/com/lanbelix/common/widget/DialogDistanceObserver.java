/*
 * Receives the slider value from DialogDistance when a drag ends; 0 is the value the dialog labels
 * "any".
 */
package com.lanbelix.common.widget;

public interface DialogDistanceObserver
{
    void onDistance(int value);
}
