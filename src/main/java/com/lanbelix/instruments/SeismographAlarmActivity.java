/*
 * Shows an alarm screen that turns the display on over the lock screen, holds a partial wake lock
 * and plays the default alarm ringtone until the stop button is pressed or five minutes pass. The
 * ringtone plays while the activity is in the foreground and stops when it pauses.
 * onInterruptAlarm, reached from the button or from a Timer task, stops the sound and finishes the
 * activity, and onDestroy cancels the timer and releases the lock.
 */
package com.lanbelix.instruments;

import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanbelix.R;
import com.lanbelix.common.core.AppActivity;

import java.util.Timer;

public class SeismographAlarmActivity extends AppActivity implements View.OnClickListener, SeismographAlarmActivityTimerTaskObserver {
    protected PowerManager.WakeLock wakeLock;
    protected Ringtone ringtone;
    private Timer alarmTimer;
    /**
     * 5 × 60000 ms = 300000 ms, used both as the wake lock timeout and as the timer delay, so both
     * end together.
     */
    protected final int ALARM_TIMEOUT = (60000 * 5);

    @Override
    protected void onNightModeEnabled(){
        super.onNightModeEnabled();
        setTheme(R.style.ThemeBaseDark);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seismograph_alarm);
        // API 27 added setShowWhenLocked and setTurnScreenOn; older versions get the same effect
        // from window flags.
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, String.format("%s-alarm", getPackageName()));
        wakeLock.acquire(ALARM_TIMEOUT);
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        // getRingtone can return null, so every later use of ringtone checks it first.
        if (ringtone != null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build();
            ringtone.setAudioAttributes(audioAttributes);
        }
        FloatingActionButton stopButton = findViewById(R.id.stopButton);
        stopButton.setOnClickListener(this);
        // Stops the alarm automatically once the timeout has elapsed
        alarmTimer = new Timer();
        alarmTimer.schedule(new SeismographAlarmActivityTimerTask(this), ALARM_TIMEOUT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
    }

    @Override
    protected void onDestroy() {
        if (alarmTimer != null)
            alarmTimer.cancel();
        // The lock was acquired with a timeout and may already have expired; releasing a lock that
        // is no longer held throws.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        onInterruptAlarm();
    }

    @Override
    public void onInterruptAlarm() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        // When reached from the timeout task this runs on the Timer's thread, not the main thread.
        finish();
    }
}
