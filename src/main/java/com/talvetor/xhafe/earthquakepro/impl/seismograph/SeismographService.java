/*
 * Foreground service that watches the linear-acceleration sensor and records a detection when the
 * device moves while the screen is off. onCreate posts the ongoing notification, registers a
 * screen on/off receiver, takes a partial wake lock, registers the sensor listener and schedules a
 * midnight reset broadcast. Detection is armed only by a 60-second timer that starts when the
 * screen turns off or after each detection, and the screen turning on disarms it. A hit can open
 * SeismographAlarmActivity, then persists a Detection and restarts the timer; the notification's
 * stop action or stopService ends everything in onDestroy, and both startup and teardown broadcast
 * ACTION_CONFIRMATION so widgets redraw.
 */
package com.talvetor.xhafe.earthquakepro.impl.seismograph;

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

import com.almeto.common.impl.SharedPreferenceManager;
import com.almeto.common.impl.models.Detection;
import com.talvetor.xhafe.earthquakepro.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SeismographService extends Service implements SensorEventListener {
    /**
     * Carried by the notification's stop button; onStartCommand stops the service when it sees
     * this action.
     */
    public static final String ACTION_STOP = "com.talvetor.xhafe.earthquakepro.ACTION_STOP";

    private static final String SEISMOGRAPH = "seismograph";
    private static final String CHANNEL_ID = "com.talvetor.xhafe.earthquakepro.notification.CHANNEL_ID_FOREGROUND";

    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Default sampling period in microseconds, replaced by the stored preference before the
     * listener is registered.
     */
    private int sensorDelay = 60000;
    /**
     * Per-axis change threshold in m/s², overwritten from preferences by setSensibility.
     */
    private double sensibility = 0.2;
    private PowerManager.WakeLock wakeLock;
    /**
     * Last sample seen on each axis; every event is compared with the one before it, and the first
     * event is compared with zero.
     */
    private float xAxis = 0;
    private float yAxis = 0;
    private float zAxis = 0;
    private SharedPreferenceManager mSharedPreferenceManager;
    /**
     * volatile because the unlock Timer thread writes it while sensor callbacks read it.
     */
    private volatile boolean isDetectionEnabled = false;
    private Timer unlockTimer;
    /**
     * Kept up to date by the screen receiver; a detection needs it true.
     */
    private boolean isScreenOff = false;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only used in started mode; any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Going foreground first satisfies a start made with startForegroundService, and
        // getNotification also creates the channel this needs on API 26+.
        startForeground(1, getNotification());

        mSharedPreferenceManager = SharedPreferenceManager.getInstance(this);

        //Set Filter For The BroadCaster
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on/off broadcasts reach only receivers registered at runtime, so this receiver
        // cannot be declared in the manifest.
        registerReceiver(mReceiver, filter);

        //Start Sensor
        startComponents();

        //Schedule Task To Rest Count
        scheduleReset(SeismographService.this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other start intent, such as a repeated start from the widget, falls through and
        // leaves the running service as it is.
        if (intent != null && intent.getAction() != null && ACTION_STOP.equals(intent.getAction())) {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate; removeComponents then stops sensing and
        // releases the wake lock.
        unregisterReceiver(mReceiver);
        removeComponents();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent != null && sensorEvent.sensor != null) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {

                boolean isMoving = analiseSensorEvent(sensorEvent);
                // All three must hold: a jump beyond the threshold, the 60-second arming delay
                // elapsed, and the screen still off.
                if (isMoving && isDetectionEnabled && isScreenOff) {
                    // Disarming first makes later events ignore movement until
                    // setUnlockAlarmAfterWait re-arms 60 seconds later, so one shake yields one
                    // detection.
                    isDetectionEnabled = false;
                    if (mSharedPreferenceManager.isMonitoringAlertsEnabled()) {
                        Intent notifyYourApp = new Intent(this, SeismographAlarmActivity.class);
                        // Starting an activity from a service context requires a new task.
                        notifyYourApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(notifyYourApp);
                    }
                    // The detection is stored whether or not the alert screen was shown.
                    addToDatabase();
                    setUnlockAlarmAfterWait();
                }

                // The baseline moves with every event, so slow drift does not trigger; only a jump
                // between consecutive samples does.
                this.xAxis = sensorEvent.values[0];
                this.yAxis = sensorEvent.values[1];
                this.zAxis = sensorEvent.values[2];
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * True when any axis differs from its previous sample by more than sensibility. With
     * sensibility 0.20 and a previous x of 0.10, a new x of 0.35 exceeds 0.30 and counts as
     * movement, while 0.25 stays inside 0.10 ± 0.20 and does not.
     */
    private boolean analiseSensorEvent(SensorEvent sensorEvent) {
        return sensorEvent.values[0] > this.xAxis + this.sensibility ||
                sensorEvent.values[0] < this.xAxis - this.sensibility ||
                sensorEvent.values[1] > this.yAxis + this.sensibility ||
                sensorEvent.values[1] < this.yAxis - this.sensibility ||
                sensorEvent.values[2] > this.zAxis + this.sensibility ||
                sensorEvent.values[2] < this.zAxis - this.sensibility;
    }

    private void startComponents() {
        // Get Instance Of WakeLock
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    String.format("%s-%s", getPackageName(), SEISMOGRAPH));
            // Taken without a timeout, so it stays held until removeComponents releases it.
            wakeLock.acquire();
        }

        // Create Sensor
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null) {
            // getDefaultSensor returns null on devices without a linear-acceleration sensor, in
            // which case no events arrive.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            sensorDelay = mSharedPreferenceManager.getSensorDelay();
            sensorManager.registerListener(this, sensor, sensorDelay);
        }

        //Get Sensor Delay
        SharedPreferenceManager mSharedPreferenceManager = SharedPreferenceManager.getInstance(this);
        sensorDelay = mSharedPreferenceManager.getSensorDelay();

        //Get Sensibility
        setSensibility(mSharedPreferenceManager.getSensorSensibilityThreshold());

        //Update Widget
        Intent confirm = new Intent(this, SeismographSwitchWidget.class);
        confirm.setAction(SeismographSwitchWidget.ACTION_CONFIRMATION);
        // Lets every widget redraw its icon now that the service is running.
        sendBroadcast(confirm);
    }

    private void removeComponents() {
        if (sensorManager != null && sensor != null) {
            sensorManager.unregisterListener(this, sensor);
        }

        if (wakeLock != null) {
            wakeLock.release();
        }

        //Update Widget
        Intent confirm = new Intent(this, SeismographSwitchWidget.class);
        confirm.setAction(SeismographSwitchWidget.ACTION_CONFIRMATION);
        // The same broadcast on teardown lets widgets switch back to the inactive icon.
        sendBroadcast(confirm);
    }

    /**
     * Maps the stored level to a threshold: 0 gives 0.40, and each step lowers it by 0.05 down to
     * 0.10 at level 6, so higher levels react to smaller movements. Any other value keeps the
     * current threshold, 0.2 by default.
     */
    private void setSensibility(int value) {
        if (value == 0) {
            sensibility = 0.40;
        } else if (value == 1) {
            sensibility = 0.35;
        } else if (value == 2) {
            sensibility = 0.30;
        } else if (value == 3) {
            sensibility = 0.25;
        } else if (value == 4) {
            sensibility = 0.20;
        } else if (value == 5) {
            sensibility = 0.15;
        } else if (value == 6) {
            sensibility = 0.10;
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case Intent.ACTION_SCREEN_OFF:
                        isScreenOff = true;
                        // Turning the screen off starts the 60-second wait before detection is
                        // armed.
                        setUnlockAlarmAfterWait();
                        break;

                    case Intent.ACTION_SCREEN_ON:
                        isScreenOff = false;
                        // Disarms at once, so handling the device with the screen on is not
                        // recorded.
                        isDetectionEnabled = false;
                        break;
                }
            }
        }
    };

    private void setUnlockAlarmAfterWait() {
        // Each call replaces any pending Timer; the new Timer thread sets the flag from the background.
        if (unlockTimer != null) {
            unlockTimer.cancel();
        }
        unlockTimer = new Timer();
        // A screen-on during the wait only clears the flag and leaves this task pending, so the
        // flag can turn true again, but detection still needs isScreenOff.
        unlockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                isDetectionEnabled = true;
            }
        }, 60000);
    }

    private void createChannel() {
        // Only called on API 26+, where NotificationChannel is available
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.seismograph), importance);
        channel.setDescription(getString(R.string.monitoring_hint));

        // Configure the notification channel.
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        // Register the channel with the system
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    private Notification getNotification() {
        // Both pending intents below share this request code; they do not replace each other
        // because one targets a service and the other an activity.
        int requestID = (int) System.nanoTime();

        // Get Stop Action
        Intent serviceIntent = new Intent(this, SeismographService.class);
        serviceIntent.setAction(ACTION_STOP);
        // Tapping Stop delivers ACTION_STOP to onStartCommand, which calls stopSelf.
        PendingIntent pendingStop = PendingIntent.getService(this, requestID, serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Get Tap Intent
        Intent notificationIntent = new Intent(this, SeismographActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Create notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        mBuilder.setContentTitle(getString(R.string.seismograph))
                .setSmallIcon(R.drawable.ic_device_multitrack_audio_white)
                .setContentIntent(pendingIntent)
                .setContentText(getString(R.string.monitoring_hint))
                .setSubText(getString(R.string.monitoring_active))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.monitoring_hint)))
                .addAction(R.drawable.ic_stop_white_24dp, getString(R.string.stop), pendingStop)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setVibrate(new long[]{100, 250})
                .setLights(Color.GREEN, 500, 5000)
                .setShowWhen(true)
                .setAutoCancel(false)
                .setOngoing(true);

        // Create the Notification Channel (Android 8.0)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createChannel();
        }

        return mBuilder.build();
    }

    private void addToDatabase() {
        // Stamps the detection with the current time.
        Detection.persistDetection(getApplicationContext(), new Detection(Calendar.getInstance()));
    }

    /**
     * Schedules the ACTION_RESET_MONITOR broadcast to SeismographReceiver for the next local
     * midnight. Called at 14:30, the calendar moves one day ahead and is cut to 00:00:00.000, so
     * the alarm fires about 9.5 hours later.
     */
    public static void scheduleReset(Context ctx) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        int requestID = (int) System.nanoTime();

        Intent intent = new Intent(ctx, SeismographReceiver.class);
        intent.setAction("com.talvetor.xhafe.earthquakepro.ACTION_RESET_MONITOR");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, requestID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (manager != null) {
                // RTC fires at the wall-clock time but does not wake a sleeping device, and it
                // fires once; below API 23 nothing is scheduled.
                manager.setExact(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
            }
        }
    }
}
