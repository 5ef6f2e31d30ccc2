/*
 * Reports the notification location when its bottom sheet is dismissed: each change to
 * STATE_HIDDEN passes the activity's current latitude and longitude to
 * onUpdateNotificationLocation. Slide events are ignored.
 */
package com.lanbelix;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class NotificationLocationActivityBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    protected final NotificationLocationActivity notificationLocationActivity;

    public NotificationLocationActivityBottomSheetCallback(NotificationLocationActivity notificationLocationActivity) {
        this.notificationLocationActivity = notificationLocationActivity;
    }

    @Override
    public void onStateChanged(View view, int newState) {
        // Only the hidden state triggers an update, so any other state change does nothing.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            notificationLocationActivity.onUpdateNotificationLocation(notificationLocationActivity, notificationLocationActivity.getLatitude(), notificationLocationActivity.getLongitude());
        }
    }

    @Override
    public void onSlide(View view, float slideOffset) {
        // Do nothing...
    }
}
