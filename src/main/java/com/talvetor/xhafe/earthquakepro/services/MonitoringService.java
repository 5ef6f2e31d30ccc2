/*
 * Foreground service that holds a partial wake lock and listens to the linear-acceleration sensor.
 * It compares each sample with the previous one and checks whether any axis moved by more than the
 * sensibility threshold. If it did while the screen is off and the alarm is unlocked, it
 * broadcasts a start-alarm action to MonitoringReceiver. It then locks the alarm again for one
 * minute. Screen-state and sensibility changes arrive as actions on start commands. The last
 * readings, the threshold and the sensor delay are static fields, so they outlive a single service
 * instance in the process.
 */
package com.talvetor.xhafe.earthquakepro.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.activities.MonitoringActivity;
import com.talvetor.xhafe.earthquakepro.receivers.MonitoringReceiver;
import com.talvetor.xhafe.earthquakepro.widgets.MonitoringSwitch;

import java.util.Timer;
import java.util.TimerTask;

/**
 * An {@link Service} subclass for monitoring device wich {@link SensorEventListener}.
 */

public class MonitoringService extends Service implements SensorEventListener {

    private SensorManager sensorMan;
    private Sensor sensor;
    /**
     * Passed to registerListener as the sampling period in microseconds: 60 * 1000 is 60 ms. It is
     * reloaded from preferences only after the listener is registered, so a stored value is used
     * on the next start within the same process.
     */
    public static int SENSOR_DELAY = 60 * 1000;
    /**
     * Per-axis change threshold in the sensor's units (m/s²). The initial 0.2 equals sensibility
     * level 4.
     */
    private static double sensibility = 0.2;
    private PowerManager.WakeLock wakeLock;
    private MonitoringReceiver mSensorReceiver;
    /**
     * Previous sample. All three start at 0, so the first event is compared against zero.
     */
    private static float xAxis, yAxis, zAxis;

    /**
     * Only a timer sets this true, one minute after screen-off or after an alarm fired. An alarm
     * also needs isScreenOff.
     */
    private boolean unlockAlarm = false;
    private boolean isScreenOff = false;

    public MonitoringService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null && intent.getAction() != null) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                isScreenOff = false;
                unlockAlarm = false;

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                isScreenOff = true;
                // Screen-off does not arm the alarm at once; it waits one minute first.
                setUnlockAlarmAfterWait();

            } else if (intent.getAction().equals("com.talvetor.xhafe.earthquake.ACTION_SENSIBILITY_CHANGED")) {
                // A missing extra falls back to level 5, a threshold of 0.15.
                setSensibility(intent.getIntExtra(getString(R.string.monitor_sensibility_key), 5));
            }

        }

        // The Service default return value asks the system to restart the service after it is
        // killed. It then gets a null intent, which the check above tolerates.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

        // Screen on/off broadcasts are delivered only to receivers registered at runtime, not to
        // manifest ones.
        mSensorReceiver = new MonitoringReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mSensorReceiver, filter);

        startComponents();

    }

    @Override
    public void onDestroy() {

        if (mSensorReceiver != null)
        unregisterReceiver(mSensorReceiver);

        removeComponents();

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event == null || event.sensor == null) return;


        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {

            if (analizeSensorEvent(event)) {

                if (unlockAlarm && isScreenOff) {

                    // Cleared before broadcasting, so further shaking within the next minute sends
                    // no second alarm until the timer re-arms it.
                    unlockAlarm = false;
                    Intent intent2 = new Intent(this, MonitoringReceiver.class);
                    intent2.setAction("com.talvetor.xhafe.earthquake.ACTION_START_ALARM");
                    sendBroadcast(intent2);
                    setUnlockAlarmAfterWait();

                }

            }

            // Stored after every event, detected or not, so detection compares consecutive
            // samples, not a fixed baseline. Example: with a previous x of 0.05 and sensibility
            // 0.2, a new x of 0.30 exceeds 0.25 and counts.
            xAxis = event.values[0];
            yAxis = event.values[1];
            zAxis = event.values[2];

        }



    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    /**
     * True if any axis changed by more than sensibility in either direction. A change exactly
     * equal to the threshold does not count.
     */
    private boolean analizeSensorEvent(SensorEvent event) {

        return event.values[0] > xAxis + sensibility || event.values[0] < xAxis - sensibility ||
                event.values[1] > yAxis + sensibility || event.values[1] < yAxis - sensibility ||
                event.values[2] > zAxis + sensibility || event.values[2] < zAxis - sensibility;

    }

    private void startComponents() {

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

        if (pm != null) {
            // Acquired with no timeout so the CPU keeps delivering sensor events with the screen
            // off. It is released only in removeComponents.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getString(R.string.app_name)
                    + getString(R.string.service));
            wakeLock.acquire();
        }

        sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);

        if (sensorMan != null) {
            // getDefaultSensor returns null on devices without this sensor. removeComponents then
            // skips unregistering.
            sensor = sensorMan.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            sensorMan.registerListener(this, sensor, SENSOR_DELAY);
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SENSOR_DELAY = sp.getInt("SHARED_SENSOR_DELAY_KEY", 60 * 1000);
        setSensibility(sp.getInt(getString(R.string.monitor_sensibility_key), 5));

        // The same confirmation action goes to MonitoringSwitch on both start and stop.
        Intent intent = new Intent(this, MonitoringSwitch.class);
        intent.setAction("com.talvetor.xhafe.earthquakepro.ACTION_CONFIRMATION");

        sendBroadcast(intent);

        // A fixed id keeps one monitoring notification per service.
        startForeground(1209484840, getNotification());

    }

    private void removeComponents() {

        if ((sensorMan != null) && (sensor != null)) {
            sensorMan.unregisterListener(this, sensor);
        }

        if (wakeLock != null)
            wakeLock.release();

        Intent intent = new Intent(this, MonitoringSwitch.class);
        intent.setAction("com.talvetor.xhafe.earthquakepro.ACTION_CONFIRMATION");

        sendBroadcast(intent);

    }

    /**
     * Maps levels 0–6 to thresholds from 0.40 down to 0.10 in steps of 0.05. A higher level means
     * a smaller threshold and more sensitive detection, e.g. level 2 gives 0.30. Any other value
     * leaves the current threshold unchanged.
     */
    private void setSensibility (int valor) {

         if (valor == 0) {
            sensibility = 0.40;
        } else if (valor == 1) {
            sensibility = 0.35;
        } else if (valor == 2) {
            sensibility = 0.30;
        } else if (valor == 3) {
            sensibility = 0.25;
        } else if (valor == 4) {
            sensibility = 0.20;
        } else if (valor == 5) {
            sensibility = 0.15;
        } else if (valor == 6) {
            sensibility = 0.10;
        }

    }

    private void setUnlockAlarmAfterWait() {

        // Each call starts its own Timer thread, and every pending timer sets the flag after one
        // minute. Screen-on clears the flag, but a timer scheduled earlier can set it again;
        // isScreenOff still blocks the alarm then.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                unlockAlarm = true;
            }
        }, DateUtils.MINUTE_IN_MILLIS);

    }

    private Notification getNotification() {

        Notification notification;
        Notification.Builder mBuilder;

        Intent intent = new Intent(this, MonitoringReceiver.class);
        intent.setAction("com.talvetor.xhafe.earthquake.ACTION_SERVICE_STOP");
        // Tapping the stop action sends the stop broadcast to MonitoringReceiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // From Android O, sound and importance come from the "importance_01" channel that
        // MessageService prepares. Older versions set defaults, lights and priority on each
        // notification instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            MessageService.setupChannel(this, defaultSoundUri);

            mBuilder = new Notification.Builder(this, "importance_01");

            Notification.Action action = new Notification.Action.Builder(
                    Icon.createWithResource(this, R.drawable.ic_stop_white_24dp),
                    getString(R.string.intent_action_stop), pendingIntent).build();

            mBuilder.addAction(action);

        } else {

            mBuilder = new Notification.Builder(this);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            // Zero on and off durations are passed to the light.
            mBuilder.setLights(ContextCompat.getColor(this, R.color.colorPrimary), 0, 0);
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            mBuilder.addAction(R.drawable.ic_stop_white_24dp, getString(R.string.intent_action_stop),
                    pendingIntent);

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mBuilder.setShowWhen(true);
        }

        // Ongoing and not auto-cancelled, so the user cannot swipe it away. Tapping it opens
        // MonitoringActivity.
        mBuilder.setSmallIcon(R.drawable.ic_device_multitrack_audio_white)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.not_bigtext))
                .setSubText(getString(R.string.not_monitor_active))
                .setStyle(new Notification.BigTextStyle().bigText(getString(R.string.not_bigtext)))
                .setAutoCancel(false)
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(this, MonitoringActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true);

        notification = mBuilder.build();

        return notification;

    }

}
