/*
 * Callbacks through which the alarm fragment asks its host to start or stop the alarm.
 */
package com.lanbelix;

public interface SeismographAlarmFragmentObserver {
    void onStartAlarm();

    void onStopAlarm();
}
