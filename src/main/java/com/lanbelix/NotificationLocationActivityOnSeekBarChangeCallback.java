/*
 * Mirrors a seek bar's progress into one of the activity's labels as it moves: when bindToDistance
 * is true the distance label is updated, otherwise the magnitude label is. Touch start and stop
 * are ignored.
 */
package com.lanbelix;

import android.widget.SeekBar;

public class NotificationLocationActivityOnSeekBarChangeCallback implements SeekBar.OnSeekBarChangeListener {
    protected final NotificationLocationActivity notificationLocationActivity;
    protected final boolean bindToDistance;

    public NotificationLocationActivityOnSeekBarChangeCallback(NotificationLocationActivity notificationLocationActivity,
                                                               boolean bindToDistance) {
        this.notificationLocationActivity = notificationLocationActivity;
        this.bindToDistance = bindToDistance;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (bindToDistance) {
            // Distance is shown in whole kilometres, so a progress of 50 gives "50 km".
            notificationLocationActivity.getDistanceTextView().setText(String.format("%s km", progress));
        } else {
            // Progress counts tenths of a magnitude, so 45 becomes 4.5 and is shown as "4.5+".
            notificationLocationActivity.getMagnitudeTextView().setText(String.format("%s+", (double) progress / 10.0));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing...
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing...
    }
}
