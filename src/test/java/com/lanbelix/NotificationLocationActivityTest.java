/*
 * A Robolectric test that adds a notification place by long-pressing the map, edits its name,
 * distance and intensity, switches it off, and checks after a restart that the stored place and
 * the FILTERPOSITION preference hold what was set. touch presses the map for a given time,
 * runUntil keeps running the device until work on other threads has shown its result, places
 * counts what the map fragment loaded and text reads a view's text.
 */
package com.lanbelix;

import android.database.DatabaseUtils;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.lanbelix.common.core.App;
import com.lanbelix.common.core.NotificationLocationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationLocationActivityTest {

	@Test
	public void aLongPressAddsAPlaceWhoseSettingsSurviveARestart() throws Exception {
		final Device device = new Device();
		ActivityController<NotificationLocationActivity> controller = Robolectric.buildActivity(NotificationLocationActivity.class).setup();
		// Touches are made only once the toast prompting for one has appeared.
		runUntil(device, () -> "Touch the map to add a place".equals(ShadowToast.getTextOfLatestToast()));
		final NotificationLocationActivity activity = controller.get();
		final MapView map = activity.findViewById(R.id.mapView);
		final float x = map.getWidth() * 0.5f;
		// Kept for the restart, so the second run taps the same point on the map.
		final float y = map.getHeight() * 0.7f;

		// Held 100 ms past the long-press timeout, so the press adds a place; the short tap that
		// follows opens its sheet with the default name and 100 km.
		touch(device, map, x, y, ViewConfiguration.getLongPressTimeout() + 100);
		touch(device, map, x, y, 50);
		assertEquals("My place", text(activity, R.id.inputEditText));
		assertEquals("100 km", text(activity, R.id.distanceTextView));
		((TextView) activity.findViewById(R.id.inputEditText)).setText("Home");
		((SeekBar) activity.findViewById(R.id.distanceSeekBar)).setProgress(250);
		((SeekBar) activity.findViewById(R.id.intensitySeekBar)).setProgress(45);
		// After the click the button offers "Turn on", so the place is now off.
		activity.findViewById(R.id.statusButton).performClick();
		assertEquals("Turn on", text(activity, R.id.statusButton));
		controller.pause().stop().destroy();
		// With its only place switched off, FILTERPOSITION is false once the screen is destroyed.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("FILTERPOSITION", true));
		// The row is written off the main thread, so the test waits until the table holds exactly
		// one.
		runUntil(device, () -> DatabaseUtils.queryNumEntries(App.getInstance(activity).getSqLiteClient().getReadableDatabase(), NotificationLocationModel.TABLE_NAME) == 1);

		// A new start loads the place from the table: the sheet shows what was set.
		controller = Robolectric.buildActivity(NotificationLocationActivity.class).setup();
		final NotificationLocationActivity restarted = controller.get();
		// The restarted screen loads the place in the background; the tap waits until the fragment
		// holds it.
		runUntil(device, () -> places(restarted) == 1);
		touch(device, restarted.findViewById(R.id.mapView), x, y, 50);
		assertEquals("Home", text(restarted, R.id.inputEditText));
		assertEquals("250 km", text(restarted, R.id.distanceTextView));
		// The progress values come back formatted: 250 as "250 km" and 45 as "4.5+".
		assertEquals("4.5+", text(restarted, R.id.intensityTextView));
		assertEquals("Turn on", text(restarted, R.id.statusButton));
		restarted.findViewById(R.id.statusButton).performClick();
		controller.pause().stop().destroy();
		// Switching the place back on sets FILTERPOSITION to true on the next destroy.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("FILTERPOSITION", false));
	}

	/**
	 * A finger rests on the map for the given time, then lifts.
	 */
	private static void touch(Device device, View view, float x, float y, long millis) throws Exception {
		final long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		device.run(millis);
		// The down time is kept while the up event's time is read after the run, so the gap
		// between them is whatever the run advanced the clock.
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		device.run(50);
	}

	/**
	 * Runs the device until the tasks on their own threads have done, for at most 5 s.
	 */
	private static void runUntil(Device device, BooleanSupplier done) throws Exception {
		// At most 100 runs of 50 ms, 100 × 50 = 5000 ms; on timeout it returns quietly and the
		// next assertion fails.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) device.run(50);
	}

	private static int places(NotificationLocationActivity activity) {
		// Counts the places held by the map fragment's context.
		return ((NotificationLocationMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.notificationLocationMapFragmentView))
				.getAppFragmentContext().getNotificationLocations().size();
	}

	private static String text(NotificationLocationActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
