/*
 * Refreshes the distance or magnitude label while its seekbar moves, with the label chosen by a
 * flag given at construction. The values themselves are read back from the seekbars when a
 * location is added or committed.
 */
package com.lanbelix.notifications;

import android.widget.SeekBar;

import androidx.annotation.NonNull;

public class NotificationLocationActivityOnSeekBarChangeCallback implements SeekBar.OnSeekBarChangeListener {
    protected final NotificationLocationActivity notificationLocationActivity;
    /**
     * True binds to the distance label, false to the magnitude label.
     */
    protected final boolean bindToDistance;

    public NotificationLocationActivityOnSeekBarChangeCallback(@NonNull NotificationLocationActivity notificationLocationActivity
            , boolean bindToDistance )
    {
        this.notificationLocationActivity=notificationLocationActivity;
        this.bindToDistance=bindToDistance;
    }
    @Override
    public void onProgressChanged(@NonNull SeekBar seekBar, int i, boolean b)
    {
        // Distance progress is shown as whole kilometres, for example 25 km. Magnitude progress is
        // divided by 10, so 45 shows as 4.5+.
        if(this.bindToDistance)
            notificationLocationActivity.getDistanceTextView().setText(String.format("%s km", i));
        else
        {
            notificationLocationActivity.getMagnitudeTextView().setText(String.format("%s+", (double)i / 10.0));
        }
    }

    @Override
    public void onStartTrackingTouch(@NonNull SeekBar seekBar) {
        //do nothing
    }

    @Override
    public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
        //do nothing
    }
}
