/*
 * Static helpers that forward to three platform calls: building a NotificationChannel from an id,
 * name and importance, and setting the show-when-locked and turn-screen-on flags on a
 * SeismographAlarmActivity.
 */
package com.lanbelix;

import android.app.NotificationChannel;

public final class SeismographService$$ExternalSyntheticApiModelOutline0 {

    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static /* synthetic */ void m(SeismographAlarmActivity seismographAlarmActivity, boolean z) {
        seismographAlarmActivity.setShowWhenLocked(z);
    }

    public static /* synthetic */ void m$1(SeismographAlarmActivity seismographAlarmActivity, boolean z) {
        seismographAlarmActivity.setTurnScreenOn(z);
    }
}
