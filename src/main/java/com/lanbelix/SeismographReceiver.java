/*
 * Clears stored detections once a day. On boot it schedules an alarm for the next midnight. When
 * that alarm's reset action arrives, it deletes every row of the detections table on a background
 * thread and schedules the following midnight, forming a daily chain.
 */
package com.lanbelix;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanbelix.common.core.App;

import java.util.Calendar;

public final class SeismographReceiver extends BroadcastReceiver {

	public static void scheduleReset(Context context) {
		Calendar calendar = getCalendar();
		Intent intent = new Intent(context, SeismographReceiver.class);
		int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
		intent.setAction("com.example.seismo.earthquake.ACTION_RESET_MONITOR");
		// A request code taken from the current nanoTime makes each scheduled PendingIntent
		// distinct from earlier ones.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.nanoTime(), intent, flags);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Below Android M no alarm is set, so the chain never starts. An RTC alarm does not wake
		// the device and is delivered at its next wake.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
		}
	}

	public static void cleanDetections(Context context) {
		Thread thread = new Thread(() -> {
			App app = App.getInstance(context);
			// A null where clause deletes every row of the table.
			app.getSqLiteClient().getWritableDatabase().delete("detections", null, null);
		});
		thread.start();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;
		String action = intent.getAction();
		if (action == null)
			return;
		onActionReceived(action, context);
	}

	/**
	 * Actions other than boot and reset are ignored.
	 */
	public void onActionReceived(String action, Context context) {
		switch (action) {
			case Intent.ACTION_BOOT_COMPLETED:
				scheduleReset(context);
			break;
			case "com.example.seismo.earthquake.ACTION_RESET_MONITOR":
				cleanDetections(context);
				scheduleReset(context);
		}
	}

	// Start of the next day.
	private static Calendar getCalendar() {
		// For example, 22:15 on the 3rd gives 00:00:00.000 on the 4th.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}
}
