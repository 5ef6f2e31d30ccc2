/*
 * Runs as a foreground service that watches linear acceleration and raises an alarm when the
 * device moves while the screen is off. A partial wake lock keeps sensor events arriving, and each
 * sample is compared with the one before it. Detection is armed by a timer: turning the screen
 * off, or a detection, schedules a task that sets isDetectionEnabled after one minute, and turning
 * the screen on disarms it. A detection disarms, may open the alarm activity and stores a
 * DetectionModel built from the current time, and a midnight alarm clears those records through
 * SeismographReceiver.
 */
package com.lanbelix.instruments;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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

import com.lanbelix.R;
import com.lanbelix.common.core.AppService;
import com.lanbelix.common.core.DetectionModel;
import com.lanbelix.common.core.SharedPreferences;

import java.util.Calendar;
import java.util.Timer;

public class SeismographService extends AppService implements SensorEventListener, SeismographServiceBroadcastReceiverObserver, SeismographServiceTimerTaskObserver {
    protected PowerManager.WakeLock wakeLock;
    protected SensorManager sensorManager;
    protected Sensor sensor;
    protected final SeismographServiceBroadcastReceiver seismographServiceBroadcastReceiver = new SeismographServiceBroadcastReceiver(this);
    /**
     * Replaced by the stored accelerometer delay in onStartComponents before use. registerListener
     * reads it as a SensorManager delay constant or as a period in microseconds.
     */
    protected int sensorDelay = 60000;
    /**
     * Minimum change on any axis, in m/s², that counts as movement; onChangeSensorSensibility sets
     * it from a preference index.
     */
    protected double sensibility = 0.2;
    protected SeismographServiceTimerTask seismographServiceTimerTask;
    protected final static int UNLOCK_TIMEOUT = 60000;
    protected final static String ID_CHANNEL = "com.lanbelix.notification.SEISMOGRAPH_SERVICE";
    protected final static String SEISMOGRAPH = "seismograph";
    /**
     * Last sample per axis; the first event is compared against zero.
     */
    protected float xAxis = 0f, yAxis = 0f, zAxis = 0f;
    /**
     * An alarm needs both flags: the screen must be off and the one-minute arming delay must have
     * passed.
     */
    protected boolean isDetectionEnabled = false, isScreenOff = false;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This comes first because a service started with startForegroundService must call
        // startForeground promptly, or the system raises an error.
        startForeground(1, onCreateNotification());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts reach only receivers registered at runtime, so they cannot
        // be declared in the manifest.
        registerReceiver(seismographServiceBroadcastReceiver, intentFilter);
        onStartComponents();
        onScheduleReset(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null && "com.lanbelix.ACTION_STOP".equals(intent.getAction()))
            stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(seismographServiceBroadcastReceiver);
        onRemoveComponents();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event != null && event.sensor != null && event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            // The analysis runs on every sample, but an alarm needs both flags. Clearing
            // isDetectionEnabled first stops later samples from firing again until the one-minute
            // timer arms detection again.
            if(onAnaliseSensorEvent(event) && isDetectionEnabled && isScreenOff){
                isDetectionEnabled = false;
                if(getSharedPreferences().isMonitoringAlertsEnabled()) {
                    Intent intent = new Intent(this, SeismographAlarmActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                onPersistDetection();
                onAwaitToUnlockAlarm();
            }
            // Stored after the check, so each sample is judged against the one just before it,
            // including samples taken while detection is off.
            xAxis = event.values[0];
            yAxis = event.values[1];
            zAxis = event.values[2];
        }
    }

    @Override
    public void onDetectionActivated(){
        isDetectionEnabled = true;
    }

    @Override
    public void onScreenActivated(){
        // A pending arming task is not cancelled here; with isScreenOff false, detection stays
        // blocked anyway.
        isScreenOff = false;
        isDetectionEnabled = false;
    }

    @Override
    public void onScreenDeactivated(){
        isScreenOff = true;
        // Detection starts one minute after the screen goes off, not at once.
        onAwaitToUnlockAlarm();
    }

    // True when any axis moved further than the sensibility from its last value
    protected boolean onAnaliseSensorEvent(SensorEvent event){
        // Comparisons are strict on both sides. With sensibility 0.2 and a previous x of 0.1, a
        // new x of 0.35 exceeds 0.3 and counts, while 0.25 stays inside the band and does not.
        return (event.values[0] > xAxis + sensibility || event.values[0] < xAxis - sensibility)
                || (event.values[1] > yAxis + sensibility || event.values[1] < yAxis - sensibility)
                || (event.values[2] > zAxis + sensibility || event.values[2] < zAxis - sensibility);
    }

    /**
     * Maps index 0 to 6 onto thresholds from 0.4 down to 0.10, so a higher index lets a smaller
     * movement trigger; index 3 gives 0.25. Any other value leaves sensibility as it was.
     */
    protected void onChangeSensorSensibility(int delay){
        if(delay == 0)
            sensibility = 0.4;
        else if(delay == 1)
            sensibility = 0.35;
        else if(delay == 2)
            sensibility = 0.3;
        else if(delay == 3)
            sensibility = 0.25;
        else if(delay == 4)
            sensibility = 0.2;
        else if(delay == 5)
            sensibility = 0.15;
        else if(delay == 6)
            sensibility = 0.10;
    }

    protected void onStartComponents(){
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if(powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, String.format("%s-%s", this.getPackageName(), SEISMOGRAPH));
            // Acquired without a timeout so the CPU stays awake and the sensor keeps reporting
            // while the screen is off; onRemoveComponents releases it.
            wakeLock.acquire();
        }
        sensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        SharedPreferences sharedPreferences = getSharedPreferences();
        sensorDelay = sharedPreferences.getAccelerometerDelay();
        sensorManager.registerListener(this, sensor, sensorDelay);
        onChangeSensorSensibility(sharedPreferences.getAccelerometerSensibilityThreshold());
        Intent sIntent = new Intent(this, SeismographSwitchWidget.class);
        sIntent.setAction(SeismographSwitchWidget.ACTION_CONFIRMATION);
        // Tells the switch widget to redraw its icon from the service state.
        sendBroadcast(sIntent);
    }

    protected void onRemoveComponents(){
        if(sensorManager != null && sensor != null)
            sensorManager.unregisterListener(this, sensor);
        if(wakeLock != null)
            wakeLock.release();
        Intent sIntent = new Intent(this, SeismographSwitchWidget.class);
        sIntent.setAction(SeismographSwitchWidget.ACTION_CONFIRMATION);
        // Sent again on teardown so the widget redraws once the service winds down.
        sendBroadcast(sIntent);
    }

    protected void onAwaitToUnlockAlarm(){
        // Cancelling the previous task means only the latest screen-off or detection counts, and
        // each restarts the one-minute wait.
        if(seismographServiceTimerTask != null)
            seismographServiceTimerTask.cancel();
        seismographServiceTimerTask = new SeismographServiceTimerTask(this);
        new Timer().schedule(seismographServiceTimerTask, UNLOCK_TIMEOUT);
    }

    protected void onPersistDetection(){
        DetectionModel detectionModel = new DetectionModel(Calendar.getInstance());
        DetectionModel.persistDetection(getApplicationContext(), detectionModel);
    }

    // Schedules the removal of persisted detections at the next midnight
    public static void onScheduleReset(Context context){
        // Example: called at 14:30, the calendar moves one day ahead and is then set to
        // 00:00:00.000, the start of the next day.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Intent intent = new Intent(context, SeismographReceiver.class);
        intent.setAction("com.lanbelix.ACTION_RESET_MONITOR");
        // A fresh request code gives each call its own PendingIntent, so this adds an alarm rather
        // than replacing one set by an earlier call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int)System.nanoTime(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
        // Nothing is scheduled below Android M. setExact with the same PendingIntent replaces the
        // alarm set on the line before. RTC alarms do not wake a sleeping device; they fire when
        // it next wakes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
            alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    protected void onCreateChannel(){
        NotificationChannel notificationChannel = new NotificationChannel(ID_CHANNEL, getString(R.string.seismograph), NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription(getString(R.string.monitoring_hint));
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    protected Notification onCreateNotification(){
        // The stop action sends ACTION_STOP to this service, where onStartCommand handles it;
        // tapping the notification opens SeismographActivity.
        PendingIntent asPendingIntent = PendingIntent.getService(this, (int)System.nanoTime(), new Intent(this, SeismographService.class).setAction("com.lanbelix.ACTION_STOP"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent maPendingIntent = PendingIntent.getActivity(this, (int)System.nanoTime(), new Intent(this, SeismographActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, ID_CHANNEL);
        notificationBuilder
                .setContentTitle(getString(R.string.seismograph))
                .setSmallIcon(R.drawable.ic_device_multitrack_audio_white)
                .setContentIntent(maPendingIntent)
                .setContentText(getString(R.string.monitoring_hint))
                .setSubText(getString(R.string.monitoring_active))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.monitoring_hint)))
                .addAction(R.drawable.ic_stop_white_24dp, getString(R.string.stop), asPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setColor(ContextCompat.getColor(this, R.color.colorSecondary))
                .setVibrate(new long[]{100, 250})
                .setLights(Color.GREEN, 500, 5000)
                .setShowWhen(true)
                .setAutoCancel(false)
                .setOngoing(true);
        // NotificationChannel exists only from Android O, where the channel must be created before
        // the notification is posted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            onCreateChannel();
        return notificationBuilder.build();
    }
}
