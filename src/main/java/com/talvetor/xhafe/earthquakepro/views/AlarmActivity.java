/*
 * Full-screen alarm that wakes the device, shows over the lock screen and plays the default alarm
 * ringtone until the user taps stop or five minutes pass. onCreate sets up the theme, window
 * flags, wake lock, ringtone, stop button and timer. onResume starts the sound and onPause stops
 * it, so it plays only while the activity is in front. onDestroy releases the wake lock and
 * cancels the timer.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.content.Context;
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

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.SharedPreferenceManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmActivity extends AppCompatActivity {
    /**
     * 1000 * 60 * 5 = 300000 ms, used both as the wake lock limit and the auto-close delay.
     */
    private static final int TIMEOUT = 1000 * 60 * 5;
    private static final String ALARM = "-alarm";
    private Ringtone ringtone;
    private PowerManager.WakeLock wakeLock;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView so the inflated layout takes the dark
        // styles.
        if (SharedPreferenceManager.getInstance(this).isNightModeEnabled()) {
            setTheme(R.style.ThemeBaseDark);
        }

        setContentView(R.layout.activity_alarm);

        //Wake over locked screen
        if (Build.VERSION.SDK_INT >= 27) {
            // API 27 and up use these activity methods; older versions fall back to window flags
            // that also dismiss the keyguard.
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        //Acquire wakeLock
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, getString(R.string.app_name) + ALARM);
            // With a timeout the lock releases itself after five minutes even if onDestroy never
            // runs.
            wakeLock.acquire(TIMEOUT);
        }

        //Initialize audio
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));

        // Each later use of ringtone checks for null, since getRingtone may return none.
        if (ringtone != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                AudioAttributes aa = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                ringtone.setAudioAttributes(aa);
            } else {
                ringtone.setStreamType(AudioManager.STREAM_ALARM);
            }
        }

        FloatingActionButton btnStop = findViewById(R.id.buttonStop);
        btnStop.setOnClickListener(view -> {
            if (ringtone != null && ringtone.isPlaying()) {
                ringtone.stop();
            }
            finish();
        });

        timer = new Timer();
        // The task runs on the Timer's own thread and stops the sound and finishes the activity
        // from there.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (ringtone != null && ringtone.isPlaying()) {
                    ringtone.stop();
                }
                finish();
            }
        }, TIMEOUT);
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
        super.onDestroy();
        // Releasing only while held avoids an error when the timed lock has already expired.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (timer != null) {
            timer.cancel();
        }
    }
}
