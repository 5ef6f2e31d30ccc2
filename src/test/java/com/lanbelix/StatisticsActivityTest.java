/*
 * Robolectric tests of StatisticsActivity. Before each test, a temporary earthquake catalogue is
 * written, its path is published for the StandInServers and the USGS network is selected. Each
 * test then opens the screen and checks its chart cards. start() opens the screen and accepts the
 * new-data prompt, cards() walks the RecyclerView to collect each card's texts, and restart()
 * reopens the screen to check what was saved. Quake and detection times come from at(), which
 * counts back from today's date in the system zone.
 */
package com.lanbelix;

import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.common.core.App;
import com.lanbelix.common.ioo.EarthquakeStreamService;
import com.lanbelix.stubs.StandInServers;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsActivityTest {

	private File catalogue;
	private Device device;

	@Before
	public void setUp() throws Exception {
		StandInServers.start();
		// Today's earthquakes fall in its first hour, the week's on today, yesterday and six days ago;
		// the last one is a day older than the week.
		catalogue = File.createTempFile("statistics-catalogue", ".json");
		// Each quake is one JSON object built by quake(), all on the USGS network, joined by
		// commas into the earthquakes array.
		Files.writeString(catalogue.toPath(), "{\"earthquakes\": [" + String.join(",",
				quake("today-1", at(0, 0, 1), 4.0, 10.0),
				quake("today-2", at(0, 0, 2), 5.0, 30.0),
				quake("yesterday-1", at(1, 23, 0), 3.0, 50.0),
				quake("yesterday-2", at(1, 22, 0), 3.0, 50.0),
				quake("six-days-ago-1", at(6, 0, 0), 6.0, 100.0),
				quake("six-days-ago-2", at(6, 0, 1), 6.0, 100.0),
				quake("six-days-ago-3", at(6, 0, 2), 6.6, 130.0),
				quake("seven-days-ago", at(7, 23, 59), 7.0, 300.0)) + "]}");
		// The catalogue's path goes out through the stubs.catalogue system property, which
		// restoreCatalogue clears again after the test.
		System.setProperty("stubs.catalogue", catalogue.getPath());
		device = new Device();
		// Only USGS is selected, the network every catalogue quake carries; commit writes it at
		// once, before any activity starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putStringSet("providerskey", Set.of("USGS")).commit();
	}

	@After
	public void restoreCatalogue() {
		// setUp makes a new temporary file for each test, so each test's file is removed here.
		System.clearProperty("stubs.catalogue");
		catalogue.delete();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		// Runs once after the class's last test, though setUp starts the servers before every
		// test.
		StandInServers.stop();
	}

	@Test
	public void chartsTheEarthquakesOfTodayAndTheWeekAndTodaysDetections() throws Exception {
		// Two detections fall today, at 03:00 and 03:01, and one falls at 23:00 yesterday, so the
		// seismograph card counts 2.
		detection(at(0, 3, 0), 3);
		detection(at(0, 3, 1), 3);
		detection(at(1, 23, 0), 23);
		// The catalogue gives these numbers. The week counts 2 + 2 + 3 = 7 quakes, without the one
		// seven days ago, and 7 over seven days gives the average of 1. Today's magnitudes 4.0 and
		// 5.0 average 4.5, and depths 10 and 30 average 20.0. The week's magnitude averages run
		// from yesterday's 3.0 up to 6.2, the mean of 6.0, 6.0 and 6.6. Its depths run from
		// today's 20.0 up to 110.0, the mean of 100, 100 and 130.
		final StatisticsActivity activity = start().get();

		// title, then the texts of the count, average and max slots (max only where shown)
		assertEquals(List.of(
				List.of("Seismograph", "Events", "2", "Average"),
				List.of("Today's events", "Events", "2", "Average", "5.0"),
				List.of("Events of the week", "Events", "7", "Average", "1", "6.6"),
				List.of("Today's average magnitude", "Min value", "4.5", "Max value", "4.5"),
				List.of("Average magnitude of the week", "Min value", "3.0", "Max value", "6.2"),
				List.of("Today's average depth", "Min value", "20.0", "Max value", "20.0"),
				List.of("Average depth of the week", "Min value", "20.0", "Max value", "110.0")), cards(activity));
	}

	/**
	 * Runs on a screen 900dp high, so more cards are laid out at once than at Robolectric's
	 * default size.
	 */
	@Test
	@Config(qualifiers = "h900dp")
	public void dragReordersTheChartsForLaterVisitsAndTheToolbarTakesTheScrolledChartsColour() throws Exception {
		ActivityController<StatisticsActivity> controller = start();
		StatisticsActivity activity = controller.get();
		final RecyclerView list = activity.findViewById(R.id.chartRecycleView);
		// Swaps the first two cards, Seismograph and Today's events, which gives the saved order
		// 1,0,2,3,4,5,6, checked after the restart.
		drag(list, 0, 1);
		((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(3, 0);
		// After the scroll, position 3, Today's average magnitude (untouched by the swap), is at
		// the top, and the toolbar is expected to take that chart's orange.
		device.run(500);
		assertEquals(ContextCompat.getColor(activity, R.color.chartOrange), ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
		// The banner is closed here and checked again after the restart, where it must stay
		// hidden.
		activity.findViewById(R.id.bannerButton).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.bannerCardView).getVisibility());
		// The first screen is fully torn down before restart() opens a new instance.
		controller.pause().stop().destroy();

		activity = restart();
		// Seven positions, each followed by a comma: the first two are swapped by the drag and the
		// rest stay in place.
		assertEquals("1,0,2,3,4,5,6,", PreferenceManager.getDefaultSharedPreferences(activity).getString("UI_STATUS_V3", null));
		assertEquals(List.of("Today's events", "Seismograph", "Events of the week"), cards(activity).subList(0, 3).stream().map(card -> card.get(0)).toList());
		assertEquals(View.GONE, activity.findViewById(R.id.bannerCardView).getVisibility());
	}

	@Test
	public void aNewDataPromptDismissedWithoutShowComesBackWithTheNextUpdate() throws Exception {
		// Built without start(), so the new-data prompt is left unanswered and then dismissed.
		final StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		device.run(1500);
		device.dismissSnackBar(activity);
		// Once dismissed, the snackbar's action button is no longer found among the activity's
		// views.
		assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_action));

		// A further update from the stream service must raise the prompt again.
		EarthquakeStreamService.update(activity);
		device.run(1500);
		assertEquals("Show", text(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_action));
	}

	/**
	 * Opens the screen and, once the stream has answered, shows the new data as the user would.
	 */
	private ActivityController<StatisticsActivity> start() throws Exception {
		final ActivityController<StatisticsActivity> controller = Robolectric.buildActivity(StatisticsActivity.class).setup();
		// 1500 is the same wait the dismissal test gives the prompt to appear.
		device.run(1500);
		// The snackbar's action is the Show button, which loads the new data into the charts.
		controller.get().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		device.run(500);
		return controller;
	}

	/**
	 * Opens the screen again: the running stream hands over its list at once.
	 */
	private StatisticsActivity restart() throws Exception {
		final StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		// No prompt is answered here; 500 matches the wait start() gives after its click.
		device.run(500);
		return activity;
	}

	private static List<List<String>> cards(StatisticsActivity activity) {
		final RecyclerView list = activity.findViewById(R.id.chartRecycleView);
		final List<List<String>> cards = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			// Scrolling to each position and idling the main looper binds its card, because
			// findViewHolderForAdapterPosition returns null for a position with no laid-out view.
			list.scrollToPosition(i);
			shadowOf(Looper.getMainLooper()).idle();
			final View card = list.findViewHolderForAdapterPosition(i).itemView;
			final List<String> texts = new ArrayList<>(List.of(text(card, R.id.titleTextView), text(card, R.id.countTitleTextView),
					text(card, R.id.countTextView), text(card, R.id.averageTitleTextView)));
			// The average events of a day go by the hour of the day: only the week's is fixed.
			if (!texts.get(3).equals("Average") || texts.get(0).equals("Events of the week")) texts.add(text(card, R.id.averageTextView));
			// Only the two events cards show this layout, so their expected lists end in the
			// largest magnitude, 5.0 today and 6.6 in the week.
			if (card.findViewById(R.id.maxMagnitudeLayout).getVisibility() == View.VISIBLE) texts.add(text(card, R.id.maxTextView));
			cards.add(texts);
		}
		return cards;
	}

	/**
	 * Long-presses the card at from and drags it over the card at to.
	 */
	private static void drag(RecyclerView list, int from, int to) {
		final View source = list.findViewHolderForAdapterPosition(from).itemView;
		final View target = list.findViewHolderForAdapterPosition(to).itemView;
		// The finger stays at the source card's horizontal centre and starts at its vertical
		// centre.
		final float x = source.getX() + source.getWidth() / 2f;
		float y = source.getY() + source.getHeight() / 2f;
		final long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding still for 1000 ms, longer than Android's default long-press timeout, makes the
		// touch a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The finger stops at 90 % of the target's height. For example, a source spanning 0 to 200
		// and a target spanning 200 to 400 give a start at 100 and an end at 380.
		final float end = target.getY() + target.getHeight() * 0.9f;
		// Moves 20 px at a time with 20 ms of idling between moves. In the example, that is 14
		// moves from 100 to 360, then the release at 380.
		for (; y < end; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// A last second lets the drop finish before the caller reads the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/**
	 * The time hours:minutes on the day the given number of days before today.
	 */
	private static Instant at(int daysAgo, int hours, int minutes) {
		// Days are counted on the date, so at(1, 23, 0) is 23:00 yesterday in the system zone,
		// whatever the current hour.
		return LocalDate.now().minusDays(daysAgo).atTime(hours, minutes).atZone(ZoneId.systemDefault()).toInstant();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String quake(String id, Instant time, double magnitude, double depth) {
		// The time is written as a UTC date-time with no offset. For example, in a zone at UTC+2,
		// at(0, 0, 1) is written as 22:01 on yesterday's date. The id also serves as the place.
		return String.format(Locale.ROOT, "{\"id\": \"%s\", \"network\": \"USGS\", \"magnitude\": %s, \"place\": \"%s\", \"latitude\": 10.0, \"longitude\": 20.0, \"depth\": %s, \"time\": \"%s\"}",
				id, magnitude, id, depth, time.atOffset(ZoneOffset.UTC).toLocalDateTime());
	}

	private static void detection(Instant time, int hour) {
		final ContentValues values = new ContentValues();
		// The caller passes the hour again (3 for 03:00), stored as a float in the time column,
		// while timestamp holds the instant in epoch milliseconds.
		values.put("time", (float) hour);
		values.put("intensity", 0);
		values.put("timestamp", time.toEpochMilli());
		// Rows go straight into the detections table of the app's database, before the activity is
		// opened.
		App.getInstance(RuntimeEnvironment.getApplication()).getSqLiteClient().getWritableDatabase().insert("detections", null, values);
	}
}
