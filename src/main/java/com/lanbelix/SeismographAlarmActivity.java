/*
 * Shows an alarm screen that hosts the alarm fragment, turns the screen on over the lock screen
 * and answers the fragment through the observer callbacks. onStartAlarm takes a partial wake lock,
 * prepares the default alarm ringtone with alarm audio usage, and schedules a timer that calls
 * onStopAlarm after TIMEOUT_ALARM milliseconds. Playback itself is started only by onResume and
 * stopped by onPause, which ties the sound to the activity being in the foreground. onStopAlarm
 * stops the sound and finishes the activity, and onDestroy then releases the lock and cancels the
 * timer.
 */
package com.lanbelix;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import com.lanbelix.common.core.AppActivity;

import java.util.Timer;
import java.util.TimerTask;

public final class SeismographAlarmActivity
        extends AppActivity
        implements SeismographAlarmFragmentObserver {
    /**
     * 300000 ms is five minutes; it serves as both the wake lock timeout and the timer delay, so
     * the lock and the alarm end at about the same time.
     */
    private final int TIMEOUT_ALARM = 300000;

    private Ringtone ringtone;
    private PowerManager.WakeLock wakeLock;
    private Timer timer;

    public SeismographAlarmActivity() {

    }

    @Override
    protected void onActivateNightMode() {
        super.onActivateNightMode();
        setTheme(R.style.ThemeBaseDark);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment_no_toolbar);

        SeismographAlarmFragment seismographAlarmFragment = (SeismographAlarmFragment)
                FragmentFactory.create(FragmentFactory.TYPE_SEISMOGRAPH_ALARM, null);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentView, seismographAlarmFragment)
                .commitNow();

        // On API 27 and later the activity methods replace the window flags, and the early return
        // keeps the flag branch below from also running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            return;
        }

        Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    public void onResume() {
        super.onResume();
        // ringtone stays null until onStartAlarm runs, or when no default alarm sound can be
        // loaded, so resuming then plays nothing.
        if (ringtone == null) return;
        if (!ringtone.isPlaying()) ringtone.play();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here means the alarm is silent whenever the activity is not in the foreground;
        // onResume starts it again.
        if (ringtone == null) return;
        if (ringtone.isPlaying()) ringtone.stop();
    }

    @Override
    public void onDestroy() {
        // the wake lock is acquired with a timeout and may already have been released
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        // timer is null when onStartAlarm never ran.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onStartAlarm() {
        onAcquireLock();
        onNotify();
        // After TIMEOUT_ALARM ms the timer calls onStopAlarm, which finishes the activity, so an
        // unanswered alarm ends on its own.
        onScheduleShutdown();
    }

    @Override
    public void onStopAlarm() {
        if (ringtone != null) {
            if (ringtone.isPlaying()) ringtone.stop();
        }
        // finish leads to onDestroy, which releases the wake lock and cancels the timer; when
        // called from the timer this method runs on the Timer thread, not the main thread.
        finish();
    }

    private void onAcquireLock() {
        String packageName = getPackageName();
        // For the package com.lanbelix this gives the tag "com.lanbelix-alarm".
        String lockName = String.format("%s-alarm", packageName);

        Object systemService = getSystemService(Context.POWER_SERVICE);
        PowerManager powerManager = (PowerManager) systemService;
        // A partial wake lock keeps the CPU running but not the screen; the screen is handled by
        // the turn-screen-on settings in onCreate.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, lockName);
        // The timed acquire lets the system drop the lock after TIMEOUT_ALARM ms even if onDestroy
        // never runs.
        wakeLock.acquire(TIMEOUT_ALARM);
    }

    private void onNotify() {
        Context context = this;
        Uri notifySound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // getRingtone can return null when the sound can't be loaded; then no ringtone is set up
        // and onResume and onPause skip playback.
        ringtone = RingtoneManager.getRingtone(context, notifySound);
        if (ringtone == null) return;

        // Alarm usage plays through the alarm stream, so the alarm volume applies rather than
        // media volume.
        int audioUsage = AudioAttributes.USAGE_ALARM;
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(audioUsage)
                .build();

        ringtone.setAudioAttributes(audioAttributes);
    }

    private void onScheduleShutdown() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread.
                onStopAlarm();
            }
        }, TIMEOUT_ALARM);
    }
}
