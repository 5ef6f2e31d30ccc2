/*
 * Callback the alarm timeout uses to stop the alarm.
 */
package com.lanbelix.instruments;

public interface SeismographAlarmActivityTimerTaskObserver {
    void onInterruptAlarm();
}
