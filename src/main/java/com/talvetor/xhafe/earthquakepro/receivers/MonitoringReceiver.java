/*
 * Dispatches broadcasts that drive the seismograph monitoring service. Screen on and off events go
 * to the running service, start and stop actions and power changes start or stop it, an alarm
 * action opens the alarm screen and logs a detection, and a reset action clears detections. Each
 * start and reset arms an alarm for the next local midnight, which sends ACTION_RESET_MONITOR back
 * here and so keeps the daily reset chain going. Boot re-arms it because alarms do not survive a
 * reboot. Database writes and deletes run on new threads rather than inside onReceive.
 */
package com.talvetor.xhafe.earthquakepro.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talvetor.xhafe.earthquakepro.activities.AlarmActivity;
import com.talvetor.xhafe.earthquakepro.activities.SeismographActivity;
import com.talvetor.xhafe.earthquakepro.database.DatabaseAdapter;
import com.talvetor.xhafe.earthquakepro.services.SeismographService;
import com.talvetor.xhafe.earthquakepro.utils.SharedPreferenceManager;

import java.util.Calendar;

public class MonitoringReceiver extends BroadcastReceiver {

    /**
     * Custom actions are matched in onReceive by exact string equality, so senders must use these
     * values.
     */
    public static final String ACTION_SERVICE_START = "com.talvetor.xhafe.earthquake.ACTION_SERVICE_START";
    public static final String ACTION_SERVICE_STOP = "com.talvetor.xhafe.earthquake.ACTION_SERVICE_STOP";
    public static final String ACTION_RESET_MONITOR = "com.talvetor.xhafe.earthquake.ACTION_RESET_MONITOR";
    public static final String ACTION_START_ALARM = "com.talvetor.xhafe.earthquake.ACTION_START_ALARM";
    public static final String ACTION_SENSIBILITY_CHANGED = "com.talvetor.xhafe.earthquake.ACTION_SENSIBILITY_CHANGED";

    public static final String ID = "importance_01";
    public static final int mId = 1209484840;

    /**
     * Both fields are set at the start of each onReceive and then read by the private helpers, so
     * the helpers work only after that assignment.
     */
    private SharedPreferenceManager sharedPreferenceManager;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
        // Intents without an action are ignored entirely.
        if (intent != null && intent.getAction() != null) {
            DatabaseAdapter.getInstance(context);

            // Branches are tested in order and only the first match runs. Screen events are
            // forwarded only while the service is already running, with the action copied so the
            // service can tell screen on from screen off.
            if (SeismographActivity.isSensorServiceRunning(context, SeismographService.class) &&
                    intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Intent serviceIntent = new Intent(context, SeismographService.class);
                serviceIntent.setAction(intent.getAction());

                // From Android O a service started from the background must use
                // startForegroundService, which obliges it to call startForeground shortly
                // afterwards.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else  {
                    context.startService(serviceIntent);
                }

            } else if (SeismographActivity.isSensorServiceRunning(context, SeismographService.class) &&
                    intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Intent serviceIntent = new Intent(context, SeismographService.class);
                serviceIntent.setAction(intent.getAction());

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else  {
                    context.startService(serviceIntent);
                }
            } else if (intent.getAction().equals(ACTION_SERVICE_START) ||
                    intent.getAction().equals(Intent.ACTION_POWER_CONNECTED) && sharedPreferenceManager.isAutoMonitorOnChargeEnabled()) {
                // && binds tighter than ||, so ACTION_SERVICE_START always reaches this branch,
                // while power connected reaches it only when auto-monitor-on-charge is enabled.
                startService();
            } else if (intent.getAction().equals(ACTION_SERVICE_STOP) ||
                    SeismographActivity.isSensorServiceRunning(context, SeismographService.class) &&
                            intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
                // Here too && binds first: ACTION_SERVICE_STOP always stops the service, while
                // power disconnected stops it only if it is running.
                Intent serviceIntent = new Intent(context, SeismographService.class);
                context.stopService(serviceIntent);
            } else if (intent.getAction().equals(ACTION_START_ALARM)) {
                buildAlarm();
            } else if (intent.getAction().equals(ACTION_RESET_MONITOR)) {
                // Clears detections first, then schedules the next midnight reset so the daily
                // chain continues.
                resetDayOnDatabaseTask();
                setupReset();
            } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                // After a reboot only the midnight reset is re-armed; the service itself is not
                // started here.
                setupReset();
            }
        }
    }

    /**
     * Starts the service with the call that suits the OS version, then arms the midnight reset.
     */
    private void startService() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent serviceIntent = new Intent(context, SeismographService.class);
            context.startForegroundService(serviceIntent);
        } else  {
            Intent serviceIntent = new Intent(context, SeismographService.class);
            context.startService(serviceIntent);
        }
        setupReset();
    }

    /**
     * Finds the next local midnight. At 15:42 on the 3rd, adding a day and zeroing the hour,
     * minute, second and millisecond gives 00:00:00.000 on the 4th. Just after midnight it still
     * picks the following midnight, almost 24 hours away.
     */
    private void setupReset() {
        Calendar updateTime = Calendar.getInstance();
        updateTime.add(Calendar.DATE, 1);
        updateTime.set(Calendar.HOUR_OF_DAY, 0);
        updateTime.set(Calendar.MINUTE, 0);
        updateTime.set(Calendar.SECOND,0);
        updateTime.set(Calendar.MILLISECOND,0);

        Intent intent = new Intent(context, MonitoringReceiver.class);
        intent.setAction(MonitoringReceiver.ACTION_RESET_MONITOR);
        // The same target, action and request code 0 yield an equal PendingIntent each time.
        // Setting an alarm with an equal PendingIntent replaces the earlier alarm instead of
        // adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device, so a reset due while the device
        // sleeps is delivered when it next wakes.
        if (alarmManager != null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setExact asks for delivery at the exact time, while plain set on older versions
                // may be deferred and batched by the system.
                alarmManager.setExact(AlarmManager.RTC, updateTime.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC, updateTime.getTimeInMillis(), pendingIntent);
            }
    }

    /**
     * The alarm screen opens only when both monitoring alerts and monitoring notifications are
     * enabled, but the detection is recorded either way.
     */
    private void buildAlarm() {
        if (sharedPreferenceManager.isMonitoringAlertsEnabled() && sharedPreferenceManager.isMonitoringNotificationEnabled()) {
            Intent alarmIntent = new Intent(context, AlarmActivity.class);
            // NEW_TASK is required to start an activity from a non-activity context such as a
            // receiver.
            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(alarmIntent);
        }

        addToDatabaseTask();
    }

    /**
     * Records a detection tagged with the current hour of day on a new thread, for example 14 for
     * an event at 14:05.
     */
    private void addToDatabaseTask() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseAdapter.createMonitoringDetection(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            }
        });

        thread.start();
    }

    /**
     * Deletes every stored monitoring detection on a new thread, so each day starts with none.
     */
    private void resetDayOnDatabaseTask() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseAdapter.deleteAllMonitoringDetections();
            }
        });

        thread.start();
    }
}
