/*
 * Writes the form back into the activity's selected location each time the bottom sheet reaches
 * the hidden state; other states and sliding are ignored.
 */
package com.lanbelix.notifications;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class NotificationLocationActivityBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    protected final NotificationLocationActivity notificationLocationActivity;

    public NotificationLocationActivityBottomSheetCallback(NotificationLocationActivity notificationLocationActivity)
    {
        this.notificationLocationActivity=notificationLocationActivity;
    }
    @Override
    public void onStateChanged(@NonNull View view, int i)
    {
        // Only the hidden state commits. The coordinates come from the last info-window tap, and
        // if no entry has them anymore, nothing is changed.
        if(i!=BottomSheetBehavior.STATE_HIDDEN) return;
        notificationLocationActivity.onUpdateNotificationLocation(notificationLocationActivity, notificationLocationActivity.getLatitude(),
                notificationLocationActivity.getLongitude());
    }
    @Override
    public void onSlide(@NonNull View view, float v) {
        //do nothing
    }
}
