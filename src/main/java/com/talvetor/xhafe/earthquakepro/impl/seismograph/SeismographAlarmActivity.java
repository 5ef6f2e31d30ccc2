/*
 * Full-screen alarm started when the seismograph detects movement: it shows over the lock screen,
 * wakes the display, holds a partial wake lock and plays the default alarm ringtone as an alarm
 * sound. The ringtone plays while the activity is resumed and stops on pause, so leaving and
 * coming back starts it again. Either the stop button or a five-minute timer calls interrupt(),
 * which silences the ringtone and finishes; onDestroy then cancels the timer and releases the wake
 * lock if it is still held.
 */
package com.talvetor.xhafe.earthquakepro.impl.seismograph;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.almeto.common.impl.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.R;

import java.util.Timer;
import java.util.TimerTask;

public class SeismographAlarmActivity extends AppCompatActivity {
    private Ringtone mRingtone;
    private PowerManager.WakeLock mWakeLock;
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check Dark Mode
        if (SharedPreferenceManager.getInstance(this).isNightModeEnabled()) {
            // The theme has to be applied before setContentView inflates the layout, or the dark
            // style would not take effect.
            setTheme(R.style.ThemeBaseDark);
        }

        setContentView(R.layout.activity_alarm);

        // Set Lock
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        // Keep CPU Awake
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // The tag is the package name followed by "-alarm", which keeps this lock apart from
            // the service's seismograph lock.
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, String.format("%s-alarm", getPackageName()));
            // The timeout matches the auto-stop timer below, so the lock expires on its own after
            // five minutes.
            mWakeLock.acquire(5 * 60 * 1000L /*5 minutes*/);
        }

        // Prepare Alarm Ringtone
        mRingtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (mRingtone != null) {
            // Marking the sound as alarm usage plays it at alarm volume; before API 21 the stream
            // type does the same job.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes aa = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                mRingtone.setAudioAttributes(aa);
            } else {
                mRingtone.setStreamType(AudioManager.STREAM_ALARM);
            }
        }

        findViewById(R.id.buttonStop).setOnClickListener(view -> {
            interrupt();
        });

        //Auto Stop After 5 minutes
        mTimer = new Timer();
        // Fires once after 300000 ms and closes the alarm through the same path as the stop
        // button.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                interrupt();
            }
        }, 5 * 60 * 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Play Ringtone
        if (mRingtone != null && !mRingtone.isPlaying()) {
            mRingtone.play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Stop Ringtone
        if (mRingtone != null && mRingtone.isPlaying()) {
            mRingtone.stop();
        }
    }

    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            // Cancelling keeps a pending auto-stop from running after the activity is gone.
            mTimer.cancel();
        }
        //Release Wake (it may already have timed out)
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        super.onDestroy();
    }

    private void interrupt() {
        //Stop Ringtone
        if (mRingtone != null && mRingtone.isPlaying()) {
            mRingtone.stop();
        }

        finish();
    }
}
