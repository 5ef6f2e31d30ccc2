/*
 * Handles the broadcasts that drive the seismograph monitor. While SeismographService runs, screen
 * on and off events are forwarded to it; start and stop requests, including charger plug and
 * unplug, control the service; an alarm action opens AlarmActivity and logs the current hour as a
 * detection. A midnight alarm, set on service start, on boot and after each reset, sends
 * ACTION_RESET_MONITOR back here to delete the day's detections. The context and preference fields
 * are set at the top of every onReceive, before the private helpers read them.
 */
package com.talvetor.xhafe.earthquakepro.controllers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talvetor.xhafe.earthquakepro.models.DatabaseAdapter;
import com.talvetor.xhafe.earthquakepro.views.AlarmActivity;
import com.talvetor.xhafe.earthquakepro.views.SeismographActivity;

import java.util.Calendar;

public class MonitoringReceiver extends BroadcastReceiver {

    public static final String ACTION_SENSIBILITY_CHANGED = "com.talvetor.xhafe.earthquake.ACTION_SENSIBILITY_CHANGED";
    public static final String ACTION_SERVICE_START = "com.talvetor.xhafe.earthquake.ACTION_SERVICE_START";
    public static final String ACTION_SERVICE_STOP = "com.talvetor.xhafe.earthquake.ACTION_SERVICE_STOP";
    public static final String ACTION_RESET_MONITOR = "com.talvetor.xhafe.earthquake.ACTION_RESET_MONITOR";
    public static final String ACTION_START_ALARM = "com.talvetor.xhafe.earthquake.ACTION_START_ALARM";

    private SharedPreferenceManager sharedPreferenceManager;
    private Context context;
    public static final int mId = 1209484840;
    public static final String ID = "importance_01";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Stored in fields so the private helpers can use them without parameters.
        this.context = context;
        sharedPreferenceManager = SharedPreferenceManager.getInstance(context);
        if (intent != null && intent.getAction() != null) {

            // The returned instance is discarded; the call comes before any branch reaches the
            // static DatabaseAdapter methods.
            DatabaseAdapter.getInstance(context);

            // Screen events are forwarded with the same action so the service can tell them apart.
            // From Android O on, startForegroundService is required to start a service from the
            // background.
            if (SeismographActivity.isSensorServiceRunning(context, SeismographService.class) && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Intent i = new Intent(context, SeismographService.class);
                i.setAction(intent.getAction());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(i);
                else context.startService(i);
            } else if (SeismographActivity.isSensorServiceRunning(context, SeismographService.class) && intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Intent i = new Intent(context, SeismographService.class);
                i.setAction(intent.getAction());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(i);
                else context.startService(i);
            } else if (intent.getAction().equals(ACTION_SERVICE_START) || (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED) && sharedPreferenceManager.isAutoMonitorOnChargeEnabled())) {
                startService();
            } else if (intent.getAction().equals(ACTION_SERVICE_STOP) || (SeismographActivity.isSensorServiceRunning(context, SeismographService.class) && intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED))) {
                context.stopService(new Intent(context, SeismographService.class));
            } else if (intent.getAction().equals(ACTION_START_ALARM)) {
                buildAlarm();
            } else if (intent.getAction().equals(ACTION_RESET_MONITOR)) {
                // Detections are cleared first, then the next midnight reset is set, which keeps
                // the daily cycle going.
                resetDayOnDatabaseTask();
                setupReset();
            } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                // Alarms do not survive a reboot, so the reset is scheduled again here.
                setupReset();
            }
        }
    }

    private void startService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(new Intent(context, SeismographService.class));
        else context.startService(new Intent(context, SeismographService.class));

        // Each start also schedules the next midnight reset again.
        setupReset();
    }

    // schedules the daily reset of the monitoring detections at next midnight
    private void setupReset() {
        // Example: at 23:30 on the 5th, adding a day gives 23:30 on the 6th, and zeroing the
        // fields yields 00:00:00.000 on the 6th, the coming midnight in the default time zone.
        final Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_MONTH, 1);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        Intent intent = new Intent(context, MonitoringReceiver.class);
        intent.setAction(ACTION_RESET_MONITOR);
        // The same request code and FLAG_UPDATE_CURRENT match the same broadcast each time, so
        // scheduling again replaces the pending reset rather than adding another.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // RTC is wall-clock time without wake-up, so a sleeping device handles the reset
                // when it next wakes.
                alarmManager.setExact(AlarmManager.RTC, now.getTimeInMillis(), pending);
            } else {
                alarmManager.set(AlarmManager.RTC, now.getTimeInMillis(), pending);
            }
        }
    }

    private void buildAlarm() {
        // The alarm screen needs both the alert and the notification preference; the detection is
        // logged either way.
        if (sharedPreferenceManager.isMonitoringAlertsEnabled() && sharedPreferenceManager.isMonitoringNotificationEnabled()) {
            Intent i = new Intent(context, AlarmActivity.class);
            // NEW_TASK is required because a receiver's context is not an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

        addToDatabaseTask();
    }


    // #######################################
    // To the database
    // #######################################

    private void addToDatabaseTask() {
        // The write runs on a new thread, off the main thread that onReceive runs on; the hour, 0
        // to 23, is read when the thread runs.
        new Thread(() -> {
            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            DatabaseAdapter.createMonitoringDetection(hour);
        }).start();
    }

    private void resetDayOnDatabaseTask() {
        // The deletion also runs on its own thread, so the call to setupReset that follows does
        // not wait for it.
        new Thread(DatabaseAdapter::deleteAllMonitoringDetections).start();
    }
}
