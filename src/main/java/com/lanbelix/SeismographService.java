/*
 * Runs a foreground service that watches the linear-acceleration sensor while the screen is off,
 * records each strong reading as a row in the detections table, and can open an alarm screen.
 * Callers start or resume a session through createOrResume and end it through destroy, and
 * onStartCommand routes those two actions. The screen receiver, the sensor callback and the re-arm
 * timer all read and write one SeismographServiceContext. In that context, acceptsTracking is a
 * gate that each detection closes and a 5-second timer task reopens. The sensor, sensor manager,
 * wake lock and pending re-arm task are static, so every instance of the class shares them.
 */
package com.lanbelix;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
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
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppService;
import com.lanbelix.common.core.SeismographEventModel;

import java.util.Timer;
import java.util.TimerTask;

public final class SeismographService extends AppService implements SensorEventListener, SeismographServiceReceiverObserver
{
    /**
     * Intent actions that onStartCommand matches; sendMessage also uses them to label its result
     * broadcast.
     */
    public static final String ACTION_CREATE = "com.example.developer.earthquakepro.SeismographService.ACTION_CREATE";
    public static final String ACTION_DESTROY = "com.example.developer.earthquakepro.SeismographService.ACTION_DESTROY";

    private static final String TAG = "SeismographService";
    private static final String CHANNEL_SEISMOGRAPH = NotificationChannelFactory.CHANNEL_ID_SEISMOGRAPH;

    /**
     * These are static, so a later session finds and replaces the wake lock and re-arm task left
     * by an earlier one.
     */
    private static Sensor sensor;
    private static SensorManager sensorManager;
    private static PowerManager.WakeLock wakeLock;
    private static TimerTask trackingTimerTask;

    /**
     * Shared state touched from the sensor thread, the receiver and timer threads; its accessors
     * are synchronized.
     */
    private final SeismographServiceContext seismographServiceContext = new SeismographServiceContext();
    /**
     * Non-null once the first session has been set up; onCreateOrResumeSession uses it to tell a
     * first start from a resume.
     */
    private SeismographServiceReceiver receiver;
    private Timer stopTimer;

    /**
     * Packs the message into an ACTION_CREATE intent. On Android 8.0 and later it is started as a
     * foreground service, which obliges the service to call startForeground soon after;
     * onCreateOrResumeSession does this on the first session.
     */
    public static void createOrResume(@NonNull Context activityContext, @NonNull SeismographServiceMessage message)
    {
        Intent intent = message.toIntent(activityContext, SeismographService.class, SeismographService.ACTION_CREATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            activityContext.startForegroundService(intent);
        else
            activityContext.startService(intent);
    }

    /**
     * Sends ACTION_DESTROY with a plain startService, so the service receives it and stops itself
     * from onStartCommand.
     */
    public static void destroy(@NonNull Context activityContext)
    {
        Intent intent = new Intent(activityContext, SeismographService.class);
        intent.setAction(SeismographService.ACTION_DESTROY);
        activityContext.startService(intent);
    }

    /**
     * Scans the services the system reports as running and matches this class by name; returns
     * false when none match.
     */
    public static boolean isRunning(@NonNull Context context)
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE))
        {
            if (SeismographService.class.getName().equals(serviceInfo.service.getClassName()))
                return true;
        }

        return false;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service is driven only through start intents and
        // broadcasts.
        return null;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId)
    {
        // A null intent carries no action, so it only gets the superclass's default result.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);

        String action = intent.getAction();

        if (SeismographService.ACTION_CREATE.equals(action))
            onCreateOrResumeSession(intent);

        else if (SeismographService.ACTION_DESTROY.equals(action))
            stopSelf();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Undoes each piece of session setup that exists: the 24-hour timer, the screen receiver, the
     * sensor listener and a held wake lock. It then broadcasts ACTION_DESTROY synchronously. Each
     * step is null-checked because destroy can start and stop the service before any session was
     * created.
     */
    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy...");

        if (stopTimer != null)
            stopTimer.cancel();
        if (receiver != null)
            unregisterReceiver(receiver);
        if (sensorManager != null)
            sensorManager.unregisterListener(this, sensor);
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        sendMessage(ACTION_DESTROY);

        super.onDestroy();
    }

    /**
     * Drops anything that is not a linear-acceleration event or that fails isValid. Otherwise it
     * closes the tracking gate and opens the alarm screen if the app has the seismograph
     * notification enabled. It then inserts a detection row on a new thread before scheduling the
     * gate to reopen.
     */
    @Override
    public void onSensorChanged(@Nullable SensorEvent sensorEvent)
    {
        if (sensorEvent == null)
            return;

        if (sensorEvent.sensor == null)
            return;

        if (sensorEvent.sensor.getType() != Sensor.TYPE_LINEAR_ACCELERATION)
            return;

        if (!isValid(sensorEvent))
            return;

        // Closing the gate first makes readings that arrive in the next 5 seconds fail isValid, so
        // one shake yields one row instead of a burst.
        seismographServiceContext.setAcceptsTracking(false);

        App app = getApp();

        if (app.hasSeismographNotification())
            onNotifyEvent();

        // The insert runs off the sensor callback thread; re-arming after the insert means the
        // 5-second quiet period starts once the row is written.
        new Thread(() -> {
            SeismographEventModel seismographEventModel = new SeismographEventModel();
            ContentValues contentValues = seismographEventModel.toContentValues();

            app.getSqLiteClient()
                    .getWritableDatabase()
                    .insert("detections", null, contentValues);

            onScheduleTracking();
        }).start();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    /**
     * Screen on blocks detection in two ways: isValid needs an inactive screen, and the gate is
     * closed. A re-arm task that is already pending can still reopen the gate, but the screen
     * check keeps rejecting readings.
     */
    @Override
    public void onActivateScreen()
    {
        Log.d(TAG, "onActivateScreen...");

        seismographServiceContext.setScreenState(SeismographServiceContext.STATE_SCREEN_ACTIVE);
        seismographServiceContext.setAcceptsTracking(false);
    }

    /**
     * Screen off starts the 5-second delay before readings count, so handling the phone just
     * before locking it is not recorded.
     */
    @Override
    public void onDeactivateScreen()
    {
        Log.d(TAG, "onDeactivateScreen...");

        seismographServiceContext.setScreenState(SeismographServiceContext.STATE_SCREEN_INACTIVE);
        onScheduleTracking();
    }

    /**
     * Passes when any axis magnitude reaches the threshold, the gate is open and the screen is
     * off. With progress 4 the threshold is 0.6. Values (0.1, -0.7, 0.2) pass on the y axis
     * because 0.7 >= 0.6, while (0.3, 0.5, -0.2) fail.
     */
    private boolean isValid(@NonNull SensorEvent sensorEvent)
    {
        float xAxis = Math.abs(sensorEvent.values[0]);
        float yAxis = Math.abs(sensorEvent.values[1]);
        float zAxis = Math.abs(sensorEvent.values[2]);

        float threshold = seismographServiceContext.getThreshold();
        boolean acceptsTracking = seismographServiceContext.acceptsTracking();
        boolean screenInactive = seismographServiceContext.isScreenInactive();

        boolean isValidSeismicForce = xAxis >= threshold
                || yAxis >= threshold
                || zAxis >= threshold;

        return isValidSeismicForce && acceptsTracking && screenInactive;
    }

    /**
     * The activity is started from the service context, which needs FLAG_ACTIVITY_NEW_TASK because
     * a service has no task of its own.
     */
    private void onNotifyEvent()
    {
        Log.d(TAG, "onNotifyEvent...");

        Intent intent = new Intent(this, SeismographAlarmActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Cancels the previous re-arm task so only the latest schedule reopens the gate. Each call
     * creates a new Timer with its own thread, and 5000 ms later the new task sets acceptsTracking
     * to true.
     */
    private void onScheduleTracking()
    {
        Log.d(TAG, "onScheduleTracking...");

        if (trackingTimerTask != null)
            trackingTimerTask.cancel();

        trackingTimerTask = newTimerTask();
        new Timer().schedule(trackingTimerTask, 5000);
    }

    /**
     * Runs on every ACTION_CREATE. Each time, it swaps in a fresh partial wake lock, applies the
     * message's threshold and re-registers the sensor listener with the message's delay. The rest
     * runs only on the first session, guarded by receiver.
     */
    private void onCreateOrResumeSession(@NonNull Intent intent)
    {
        Log.d(TAG, "onCreateOrResumeSession...");

        // Releasing the old lock before replacing the static reference means this code holds at
        // most one lock.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();

        String wakeLockTag = String.format("%s-seismograph", getPackageName());
        wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);

        // Acquired with no timeout; it is released in onDestroy or on the next resume.
        wakeLock.acquire();

        SeismographServiceMessage message = SeismographServiceMessage.fromIntent(intent);

        int threshold = message.getThreshold();
        seismographServiceContext.setThreshold(threshold);

        sensorManager = ((SensorManager)getSystemService(Context.SENSOR_SERVICE));
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        // Unregistering first lets a resume change the sampling delay without registering the same
        // listener twice.
        sensorManager.unregisterListener(this, sensor);
        sensorManager.registerListener(this, sensor, message.getDelay());

        // A resume stops here and keeps the existing foreground notification, receiver and 24-hour
        // timer.
        if (receiver != null)
            return;

        receiver = new SeismographServiceReceiver(this);

        // Clears all earlier detections, so the table holds only this session's rows.
        onCleanHistory();
        // Moves the service to the foreground with the ongoing notification, using a time-derived
        // notification id.
        startForeground((int) System.nanoTime(), onCreateNotification());

        IntentFilter intentFilter = SeismographServiceReceiver.intentFilter();
        registerReceiver(receiver, intentFilter);

        TimerTask timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                stopSelf();
            }
        };

        // Stop the service after 24 hours.
        stopTimer = new Timer();
        // 3,600,000 ms is one hour, so the delay is 86,400,000 ms; onDestroy cancels this timer,
        // so an earlier stop does not leave it pending.
        stopTimer.schedule(timerTask, (3_600_000L * 24L));
        // Tells listeners the session started, only after the receiver and timer are in place.
        sendMessage(ACTION_CREATE);
    }

    /**
     * Builds the ongoing low-priority notification: tapping it opens SeismographActivity, and its
     * stop action sends ACTION_DESTROY back to this service.
     */
    private Notification onCreateNotification()
    {
        Log.d(TAG, "onCreateNotification...");

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                .bigText(getString(R.string.monitoring_hint));

        int color = ContextCompat.getColor(this, R.color.colorSecondary);
        PendingIntent contentIntent = getContentIntent();
        PendingIntent actionIntent = getActionIntent();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_SEISMOGRAPH)
                .setContentTitle(getString(R.string.seismograph))
                .setSmallIcon(R.drawable.ic_device_multitrack_audio)
                .setContentIntent(contentIntent)
                .setContentText(getString(R.string.monitoring_hint))
                .setSubText(getString(R.string.monitoring_active))
                .setStyle(style)
                .addAction(R.drawable.ic_stop, getString(R.string.stop), actionIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setColor(color)
                .setVibrate(new long[]{100L, 250L})
                .setLights(Color.GREEN, 500, 5000)
                .setShowWhen(true)
                .setAutoCancel(false)
                .setOngoing(true);

        // On Android 8.0 and later a notification needs its channel to exist, so the channel is
        // created before the notification reaches startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannelFactory.create(CHANNEL_SEISMOGRAPH, this);
        }

        return builder.build();
    }

    /**
     * Deletes every row of the detections table on a background thread; a null where clause makes
     * delete match all rows.
     */
    private void onCleanHistory()
    {
        Log.d(TAG, "onCleanHistory...");

        new Thread(() -> {
            getApp()
                    .getSqLiteClient()
                    .getWritableDatabase()
                    .delete("detections", null, null);
        }).start();
    }

    /**
     * The request code comes from System.nanoTime, so each call gets a separate PendingIntent;
     * FLAG_IMMUTABLE keeps the wrapped intent from being modified when it is sent.
     */
    private PendingIntent getContentIntent()
    {
        Intent intent = new Intent(this, SeismographActivity.class);

        return PendingIntent.getActivity(this,
                (int)System.nanoTime(),
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Wraps an ACTION_DESTROY start intent for the notification's stop button; onStartCommand then
     * calls stopSelf.
     */
    private PendingIntent getActionIntent()
    {
        Intent intent = new Intent(this, SeismographService.class);
        intent.setAction(ACTION_DESTROY);

        return PendingIntent.getService(this,
                (int)System.nanoTime(),
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The task only reopens the gate; the screen check in isValid still decides whether readings
     * count.
     */
    private TimerTask newTimerTask()
    {
        return new TimerTask()
        {
            @Override
            public void run()
            {
                seismographServiceContext
                        .setAcceptsTracking(true);
            }
        };
    }

    /**
     * Sends a SeismographServiceResult labelled with the action to SeismographActivityReceiver
     * through the app's local broadcast manager; sendBroadcastSync delivers it on the calling
     * thread before returning.
     */
    private void sendMessage(@NonNull String action)
    {
        Log.d(TAG, "sendMessage...");

        SeismographServiceResult seismographServiceResult = new SeismographServiceResult();

        Intent intent = seismographServiceResult
                .toIntent(this, SeismographActivityReceiver.class, action);

        getApp()
                .getLocalBroadcastManager()
                .sendBroadcastSync(intent);
    }
}
