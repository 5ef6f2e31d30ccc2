/*
 * Tests the background monitoring path with Robolectric: the flip action of SeismographActivity,
 * SeismographService, SeismographAlarmActivity, and the daily reset of the detections table set at
 * boot. The first test grants the overlay permission and reads the service's notification. It then
 * sends shakes with the screen on, below and above the threshold, checks the alarm screen and
 * detection count, and presses the notification's Stop action twice. The second test inserts a
 * detection, sends the boot broadcast, checks that the reset alarm falls at the next local
 * midnight, fires it, and checks the table is empty and a new alarm is set. shake sends one y-axis
 * reading; detections counts rows through App's SqLiteClient.
 */
package com.lanbelix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.lanbelix.common.core.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

import java.time.LocalDate;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeismographServiceTest {

	private final Application application = RuntimeEnvironment.getApplication();
	private final SensorManager sensorManager = application.getSystemService(SensorManager.class);
	private final NotificationManager notificationManager = application.getSystemService(NotificationManager.class);
	private final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
	private Device device;

	@Before
	public void setUp() throws Exception {
		device = new Device();
		shadowOf(sensorManager).addSensor(sensor);
	}

	@Test
	public void monitorsInTheBackgroundAndRaisesTheAlarmOnAShakeWithTheScreenOff() throws Exception {
		// The flip action asks for the overlay permission first; the user grants it.
		SeismographActivity activity = Robolectric.buildActivity(SeismographActivity.class).setup().get();
		// With overlays not yet allowed, the flip action starts the system's overlay-permission
		// screen instead of the monitoring.
		shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.action_flip, 0);
		final Intent permission = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.getAction());
		// The permission is set before the result is delivered, so the activity sees it granted
		// when it handles the result.
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(activity).receiveResult(permission, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		device.run(200);

		// Only the first posted notification is read; its Stop action is reused at the end of the
		// test.
		final Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
		assertEquals("Monitoring active", notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
		assertEquals("Stop", notification.actions[0].title.toString());
		// The channel named by the notification must exist in the manager.
		assertEquals(notification.getChannelId(), notificationManager.getNotificationChannel(notification.getChannelId()).getId());

		// Back on the screen, the flip icon shows the service running.
		activity = Robolectric.buildActivity(SeismographActivity.class).setup().get();
		// A new instance reads the running service's state through the flip icon's resource.
		assertEquals(R.drawable.ic_flip_to_front, iconOf(activity));

		// Movements while the screen is on, or below the threshold (0.6 by default), are let be.
		shake(0.9f);
		application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		device.run(5500);
		// 0.5 is below the 0.6 threshold, so even with the screen off nothing starts and no row is
		// written.
		shake(0.5f);
		assertNull(shadowOf(application).getNextStartedActivity());
		assertEquals(0, detections());

		// 0.7 is above the threshold with the screen off: the alarm screen starts and exactly one
		// detection row is written.
		shake(0.7f);
		final Intent alarm = shadowOf(application).getNextStartedActivity();
		assertEquals(SeismographAlarmActivity.class.getName(), alarm.getComponent().getClassName());
		assertEquals(1, detections());
		final SeismographAlarmActivity alarmActivity = Robolectric.buildActivity(SeismographAlarmActivity.class, alarm).setup().get();
		alarmActivity.findViewById(R.id.stopButton).performClick();
		assertTrue(alarmActivity.isFinishing());

		// Stop on the notification ends the monitoring.
		notification.actions[0].actionIntent.send();
		device.run(200);
		assertEquals(R.drawable.ic_flip_to_back, iconOf(activity));
		assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
		// No SeismographService remains among the sensor listeners, so the stop unregistered it.
		assertTrue(shadowOf(sensorManager).getListeners().stream().noneMatch(SeismographService.class::isInstance));

		// A second Stop reaches a service with no session, which ends quietly.
		notification.actions[0].actionIntent.send();
		device.run(200);
		assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
	}

	@Test
	public void aDailyAlarmSetAtBootDeletesTheDetections() throws Exception {
		// The raw row makes the table non-empty, so the later count of 0 proves the reset deleted
		// it.
		App.getInstance(application).getSqLiteClient().getWritableDatabase().execSQL("INSERT INTO detections (time, intensity, timestamp) VALUES (3, 0, 0)");
		// setPackage makes the boot broadcast explicit, so it reaches this app's receiver.
		application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(application.getPackageName()));
		device.run(100);

		final AlarmManager alarmManager = application.getSystemService(AlarmManager.class);
		final ShadowAlarmManager.ScheduledAlarm reset = shadowOf(alarmManager).getNextScheduledAlarm();
		// Expected trigger: the start of tomorrow in the system time zone, as epoch milliseconds.
		assertEquals(LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), reset.getTriggerAtMs());
		// The alarm goes off, which ends it; the reset sets the next day's.
		alarmManager.cancel(reset.operation);
		reset.operation.send();
		device.run(200);
		assertEquals(0, detections());
		// The clock has not moved, so the next start of day is still tomorrow's midnight, and the
		// new trigger equals the old one.
		assertEquals(reset.getTriggerAtMs(), shadowOf(alarmManager).getNextScheduledAlarm().getTriggerAtMs());
	}

	/**
	 * The accelerometer reports one reading with the given acceleration on the y axis.
	 */
	private void shake(float acceleration) throws Exception {
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[]{0.0f, acceleration, 0.0f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		device.run(200);
	}

	private static int iconOf(SeismographActivity activity) {
		final Drawable icon = shadowOf(activity).getOptionsMenu().findItem(R.id.action_flip).getIcon();
		// Gives the resource id the icon was created from, so it can be compared with R.drawable
		// values.
		return shadowOf(icon).getCreatedFromResId();
	}

	private long detections() {
		// Counts every row of the detections table.
		return DatabaseUtils.queryNumEntries(App.getInstance(application).getSqLiteClient().getReadableDatabase(), "detections");
	}
}
