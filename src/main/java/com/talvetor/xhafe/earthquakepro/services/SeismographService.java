/*
 * Runs a foreground service that listens to the linear acceleration sensor while holding a partial
 * wake lock, and records a detection when any axis jumps past a sensitivity band while the screen
 * is off. Screen broadcasts set isScreenOff. A screen-off event, or a detection, starts a
 * 60-second timer that re-arms isDetectionEnabled, while screen-on disarms it. A detection can
 * launch AlarmActivity and always persists a Detection. Starting and stopping both notify the
 * switch widget, and each creation schedules an exact alarm for SeismographReceiver at the next
 * local midnight.
 */
package com.talvetor.xhafe.earthquakepro.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.almeto.common.SharedPreferenceManager;
import com.almeto.common.models.Detection;
import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.activities.AlarmActivity;
import com.talvetor.xhafe.earthquakepro.activities.SeismographActivity;
import com.talvetor.xhafe.earthquakepro.receivers.SeismographReceiver;
import com.talvetor.xhafe.earthquakepro.widgets.SeismographSwitchWidget;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SeismographService extends Service implements SensorEventListener {
    public static final String ACTION_STOP = "com.talvetor.xhafe.earthquakepro.ACTION_STOP";

    private static final String CHANNEL_ID = "com.talvetor.xhafe.earthquakepro.notification.CHANNEL_ID_FOREGROUND";
    private static final String SEISMOGRAPH = "seismograph";
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Overwritten from preferences in startComponents before use. registerListener takes this
     * either as a SENSOR_DELAY constant or as a sampling period in microseconds.
     */
    private int sensorDelay = 60000;
    /**
     * Half-width of the allowed band on each axis; setSensibility replaces this default.
     */
    private double sensibility = 0.2;
    /**
     * The last reading on each axis, used as the baseline for the next event.
     */
    private float xAxis = 0f, yAxis = 0f, zAxis = 0f;
    private PowerManager.WakeLock wakeLock;
    private SharedPreferenceManager mSharedPreferenceManager;
    /**
     * Declared volatile because the Timer thread writes it while sensor callbacks and the screen
     * receiver read and clear it.
     */
    private volatile boolean isDetectionEnabled = false;
    private Timer unlockTimer;
    private boolean isScreenOff = false;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The service enters the foreground with notification ID 1 before any other setup.
        startForeground(1, getNotification());

        mSharedPreferenceManager = SharedPreferenceManager.getInstance(this);

        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts reach only receivers registered at runtime, which is why
        // this one is registered here rather than in a manifest.
        registerReceiver(mReceiver, screenStateFilter);

        startComponents();

        // Every creation of the service schedules the next midnight alarm.
        scheduleReset(this);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case Intent.ACTION_SCREEN_OFF:
                        isScreenOff = true;
                        // Detection is not armed at once; it becomes active only after 60 s of
                        // continuous screen-off, unless a later call replaces the timer.
                        setUnlockAlarmAfterWait();
                        break;
                    case Intent.ACTION_SCREEN_ON:
                        isScreenOff = false;
                        // A timer still pending here may later set the flag to true, but detection
                        // stays blocked because isScreenOff is false.
                        isDetectionEnabled = false;
                        break;
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            if (ACTION_STOP.equals(intent.getAction())) {
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mReceiver);

        // Unregisters the sensor, releases the wake lock and tells the widget that the state
        // changed.
        removeComponents();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent != null && sensorEvent.sensor != null && sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            // All three conditions must hold. The flag is cleared first, so later events are
            // ignored until the timer re-arms detection 60 s later.
            if (analiseSensorEvent(sensorEvent) && isDetectionEnabled && isScreenOff) {

                isDetectionEnabled = false;

                if (mSharedPreferenceManager.isMonitoringAlertsEnabled()) {
                    Intent intent = new Intent(this, AlarmActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                addToDatabase();

                setUnlockAlarmAfterWait();
            }

            // The baseline is updated on every event, even one that triggers, so each sample is
            // compared with the previous sample and not with a fixed resting value. Example: with
            // a baseline of x = 0.05 and a band of 0.2, a new x of 0.30 exceeds 0.25 and triggers.
            xAxis = sensorEvent.values[0];
            yAxis = sensorEvent.values[1];
            zAxis = sensorEvent.values[2];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Returns true when any single axis has moved outside the range of its baseline plus or minus
     * sensibility.
     */
    private boolean analiseSensorEvent(SensorEvent sensorEvent) {
        return sensorEvent.values[0] > xAxis + sensibility || sensorEvent.values[0] < xAxis - sensibility ||
                sensorEvent.values[1] > yAxis + sensibility || sensorEvent.values[1] < yAxis - sensibility ||
                sensorEvent.values[2] > zAxis + sensibility || sensorEvent.values[2] < zAxis - sensibility;
    }

    private void startComponents() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, String.format("%s-%s", getPackageName(), SEISMOGRAPH));
            // Acquired with no timeout and held until removeComponents releases it.
            wakeLock.acquire();
        }

        SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        sensorDelay = sharedPreferenceManager.getSensorDelay();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            // getDefaultSensor returns null on devices without this sensor, which is why
            // removeComponents checks the sensor before unregistering.
            sensorManager.registerListener(this, sensor, sensorDelay);
        }

        setSensibility(sharedPreferenceManager.getSensorSensibilityThreshold());

        // Tell the widget the service state changed
        Intent i = new Intent(this, SeismographSwitchWidget.class);
        i.setAction("com.talvetor.xhafe.earthquakepro.ACTION_CONFIRMATION");
        sendBroadcast(i);
    }

    private void removeComponents() {
        if (sensorManager != null && sensor != null) {
            sensorManager.unregisterListener(this, sensor);
        }

        if (wakeLock != null)
            wakeLock.release();

        // Tell the widget the service state changed
        Intent i = new Intent(this, SeismographSwitchWidget.class);
        i.setAction("com.talvetor.xhafe.earthquakepro.ACTION_CONFIRMATION");
        sendBroadcast(i);
    }

    /**
     * Indices 0 to 6 map to bands from 0.40 down to 0.10 in steps of 0.05, so a higher index makes
     * detection more sensitive. Any other index keeps the current value.
     */
    private void setSensibility(int sensibilityIndex) {
        // Threshold
        if (sensibilityIndex == 0)
            sensibility = 0.4;
        else if (sensibilityIndex == 1)
            sensibility = 0.35;
        else if (sensibilityIndex == 2)
            sensibility = 0.3;
        else if (sensibilityIndex == 3)
            sensibility = 0.25;
        else if (sensibilityIndex == 4)
            sensibility = 0.2;
        else if (sensibilityIndex == 5)
            sensibility = 0.15;
        else if (sensibilityIndex == 6)
            sensibility = 0.1;
    }

    private void setUnlockAlarmAfterWait() {
        // Each call replaces any pending one-shot Timer that re-arms detection after 60000 ms.
        if (unlockTimer != null) {
            unlockTimer.cancel();
        }
        unlockTimer = new Timer();
        unlockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                isDetectionEnabled = true;
            }
        }, 60000);
    }

    /**
     * Called only on API 26+ from getNotification. It creates a low-importance channel for the
     * ongoing monitoring notification.
     */
    private void createChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        NotificationChannel importance = new NotificationChannel(CHANNEL_ID, getString(R.string.seismograph), NotificationManager.IMPORTANCE_LOW);
        importance.setDescription(getString(R.string.monitoring_hint));
        importance.enableLights(true);
        importance.setLightColor(Color.GREEN);
        importance.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.createNotificationChannel(importance);
    }

    /**
     * Tapping the notification opens SeismographActivity. Its stop action sends ACTION_STOP back
     * to this service, where onStartCommand calls stopSelf.
     */
    private Notification getNotification() {

        Intent stopIntent = new Intent(this, SeismographService.class);
        stopIntent.setAction(ACTION_STOP);
        // Request codes based on nanoTime keep the stop and content PendingIntents distinct from
        // each other.
        PendingIntent stopSelf = PendingIntent.getService(this, (int) System.nanoTime(), stopIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intent = new Intent(this, SeismographActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.nanoTime(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setContentTitle(getString(R.string.seismograph))
                .setSmallIcon(R.drawable.ic_device_multitrack_audio_white)
                .setContentIntent(contentIntent)
                .setContentText(getString(R.string.monitoring_hint))
                .setSubText(getString(R.string.monitoring_active))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.monitoring_hint)))
                .addAction(R.drawable.ic_stop_white_24dp, getString(R.string.stop), stopSelf)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setVibrate(new long[]{100, 250})
                .setLights(Color.GREEN, 500, 5000)
                .setShowWhen(true)
                .setAutoCancel(false)
                .setOngoing(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }

        return builder.build();
    }

    private void addToDatabase() {
        // The detection is stamped with the current local time.
        Detection.persistDetection(getApplicationContext(), new Detection(Calendar.getInstance()));
    }

    /**
     * Computes the next local midnight by adding one day and then zeroing the time fields.
     * Example: a call at 22:15 on the 3rd targets 00:00:00.000 on the 4th. The alarm is set only
     * on API 23+; below that nothing is scheduled.
     */
    public static void scheduleReset(Context context) {
        // Set the alarm for midnight
        Calendar calendar = Calendar.getInstance();
        // Move next day
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // Set to midnight
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Intent intent = new Intent(context, SeismographReceiver.class);
        intent.setAction("com.talvetor.xhafe.earthquakepro.ACTION_RESET_MONITOR");
        // A fresh request code on each call means every scheduling creates a new PendingIntent
        // instead of replacing an earlier alarm's.
        PendingIntent restartService = PendingIntent.getBroadcast(context, (int) System.nanoTime(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmService = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (alarmService != null)
                alarmService.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), restartService);
        }
    }
}
