/*
 * Robolectric tests for the settings reached from the earthquake list's drawer. The first opens
 * all four sections, changes the lowest magnitude, distance unit, time format, capitals and
 * nickname, then hands the list the settings result and checks it re-synced above the new minimum
 * and reformatted its rows. The second switches the system between night and day and the night
 * mode switches, and checks each screen's background through isDark, following the theme-update
 * intent with which a settings screen restarts the list. Helpers open sections, find rows by their
 * title text, pick entries from list dialogs and read the list's rows and magnitudes.
 */
package com.lanbelix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lanbelix.stubs.StandInServers;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferenceActivityTest {

	@Before
	public void startServers() throws Exception {
		// Started before every test but stopped once after the class.
		StandInServers.start();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		StandInServers.stop();
	}

	@Test
	public void settingsFromTheDrawerResyncAndReformatTheList() throws Exception {
		final Device device = new Device();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putStringSet("providerskey", Set.of("USGS", "EMSC", "IRIS", "INGV", "GeoNet")).commit();
		final EarthquakeListActivity list = Robolectric.buildActivity(EarthquakeListActivity.class).setup().get();
		device.run(2000);
		// Confirms some listed magnitude is below 4.5, so the later check after raising the
		// minimum means something.
		assertTrue(magnitudes(list).stream().anyMatch(m -> m < 4.5));

		final ShadowActivity.IntentForResult settingsIntent = settings(list);
		// The drawer starts settings for a result with request code 122.
		assertEquals(122, settingsIntent.requestCode);
		final PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, settingsIntent.intent).setup().get();
		// The settings fragment's own view is the ListView of sections.
		final ListView sections = (ListView) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentView).getView();
		final List<String> titles = new ArrayList<>();
		for (int i = 0; i < sections.getCount(); i++) {
			// Each section opens its own screen, whose action bar carries the section title and
			// whose preference list must not be empty.
			final PreferenceScreenActivity section = open(settings, i);
			titles.add(section.getSupportActionBar().getTitle().toString());
			assertTrue(preferences(section).getListView().getChildCount() > 0);
		}
		assertEquals(List.of("Data and updates", "Interface", "Behaviour", "Notifications"), titles);

		// Lowest magnitude 4.5, miles, 12-hour times, place names in capitals, a nickname.
		final PreferenceScreenActivity data = open(settings, 0);
		final SeekBar magnitude = row(data, "Lowest magnitude").findViewById(R.id.seekBarView);
		magnitude.setProgress(45);
		// setProgress alone does not end a drag, so the stop callback is called by hand as lifting
		// a finger would.
		shadowOf(magnitude).getOnSeekBarChangeListener().onStopTrackingTouch(magnitude);
		// Progress 45 is shown as magnitude "4.5+".
		assertEquals("4.5+", ((TextView) row(data, "Lowest magnitude").findViewById(R.id.valueView)).getText().toString());
		final PreferenceScreenActivity ui = open(settings, 1);
		choose(ui, "Distance unit", "Miles");
		choose(ui, "Time format", "12 hours (1:45:10 PM)");
		final PreferenceScreenActivity behaviour = open(settings, 2);
		row(behaviour, "Place names in capitals").performClick();
		row(behaviour, "Nickname").performClick();
		// Idling lets the nickname dialog appear before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText("Ana");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A freshly opened behaviour screen shows the saved nickname, and the app reads the same
		// value.
		assertTrue(texts(row(open(settings, 2), "Nickname")).contains("Ana"));
		assertEquals("Ana", list.getApp().getChatNickname());

		// Back on the list: re-synced above the new minimum, in the new formats.
		settings.finish();
		// The list receives RESULT_OK for the settings request, as it would when the settings
		// screen returns.
		shadowOf(list).receiveResult(settingsIntent.intent, Activity.RESULT_OK, null);
		device.run(2000);
		final List<Double> magnitudes = magnitudes(list);
		assertFalse(magnitudes.isEmpty());
		// Every row is now at or above 4.5.
		assertTrue(magnitudes.toString(), magnitudes.stream().allMatch(m -> m >= 4.5));
		final View first = rows(list).get(0);
		assertTrue(text(first, R.id.depthTextView).endsWith(" mi"));
		final String place = text(first, R.id.locationTextView);
		assertEquals(place.toUpperCase(), place);
		// The expected time format depends on whether 18 minutes ago is still today: then a
		// 12-hour time such as "1:45 PM", otherwise two digits and a word; at 00:10 the date
		// pattern applies.
		final boolean today = DateUtils.isToday(System.currentTimeMillis() - 18 * 60_000L);
		assertTrue(text(first, R.id.timeTextView), text(first, R.id.timeTextView).matches(today ? "\\d{1,2}:\\d\\d [AP]M" : "\\d\\d \\S+"));
	}

	@Test
	public void nightModeAndTheSystemNightTurnTheScreensDark() throws Exception {
		final Device device = new Device();
		final ActivityController<EarthquakeListActivity> controller = Robolectric.buildActivity(EarthquakeListActivity.class).setup();
		device.run(500);
		// Light while the system is not in night mode.
		assertFalse(isDark(controller.get()));

		// Automatic night mode (on by default) follows the system.
		RuntimeEnvironment.setQualifiers("+night");
		// After the configuration change the controller may hold a recreated activity, so the list
		// is fetched again from it.
		controller.configurationChange();
		final EarthquakeListActivity list = controller.get();
		assertTrue(isDark(list));
		final PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, settings(list).intent).setup().get();
		assertTrue(isDark(settings));

		// Without automatic night mode the system's night is ignored: the list restarts light.
		PreferenceScreenActivity ui = open(settings, 1);
		assertTrue(isDark(ui));
		// Clicking the row turns automatic night mode off; the screen finishes and restarts the
		// list, which comes back light despite the system night.
		row(ui, "Automatic night mode").performClick();
		assertFalse(isDark(restarted(ui)));

		// Night mode turns the restarted list dark whatever the system says.
		RuntimeEnvironment.setQualifiers("+notnight");
		ui = open(settings, 1);
		assertFalse(isDark(ui));
		row(ui, "Night mode").performClick();
		assertTrue(isDark(restarted(ui)));
	}

	private static ShadowActivity.IntentForResult settings(EarthquakeListActivity list) {
		((NavigationView) list.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.action_settings, 0);
		// The drawer action starts settings for a result; the shadow hands back the intent with
		// its request code.
		return shadowOf(list).getNextStartedActivityForResult();
	}

	/**
	 * Taps a section of the settings list and starts the screen it asks for.
	 */
	private static PreferenceScreenActivity open(PreferenceActivity settings, int position) {
		final ListView sections = (ListView) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentView).getView();
		// Clicks the child at the position, so that row must be laid out.
		sections.performItemClick(sections.getChildAt(position), position, position);
		final Intent intent = shadowOf(settings).getNextStartedActivity();
		return Robolectric.buildActivity(PreferenceScreenActivity.class, intent).setup().get();
	}

	/**
	 * The list activity that a theme switch starts, after the switching screen has finished.
	 */
	private static EarthquakeListActivity restarted(PreferenceScreenActivity screen) {
		// A theme switch finishes the settings screen before the list is restarted.
		assertTrue(screen.isFinishing());
		final Intent intent = shadowOf(screen).getNextStartedActivity();
		// The restart is recognised by this action on the started intent.
		assertEquals("com.example.earthquake.INTENT_THEME_UPDATE", intent.getAction());
		return Robolectric.buildActivity(EarthquakeListActivity.class, intent).setup().get();
	}

	private static PreferenceFragmentCompat preferences(PreferenceScreenActivity screen) {
		return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.fragmentView);
	}

	private static View row(PreferenceScreenActivity screen, String title) {
		final RecyclerView list = preferences(screen).getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			// The first laid-out row with a text equal to the title is returned; a missing row
			// fails the test.
			if (texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
		}
		throw new AssertionError("No row " + title);
	}

	/**
	 * Taps a list preference and picks an entry from its dialog.
	 */
	private static void choose(PreferenceScreenActivity screen, String title, String entry) {
		row(screen, title).performClick();
		// The looper is idled so the entries dialog is shown before it is fetched, and again after
		// the pick so the choice is saved.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < entries.getCount(); i++) {
			if (entries.getItemAtPosition(i).toString().equals(entry)) entries.performItemClick(entries.getChildAt(i), i, i);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The row's summary must then show the chosen entry.
		assertTrue(texts(row(screen, title)).contains(entry));
	}

	private static List<String> texts(View view) {
		final List<String> texts = new ArrayList<>();
		// Unlike visible-only collection, hidden views count here too.
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	private static List<View> rows(EarthquakeListActivity list) {
		final RecyclerView view = list.findViewById(R.id.earthquakesRecycleView);
		final List<View> rows = new ArrayList<>();
		for (int i = 0; i < view.getChildCount(); i++) {
			// Only children holding an intensity view are earthquake rows; other children are
			// skipped.
			if (view.getChildAt(i).findViewById(R.id.intensityTextView) != null) rows.add(view.getChildAt(i));
		}
		return rows;
	}

	private static List<Double> magnitudes(EarthquakeListActivity list) {
		final List<Double> magnitudes = new ArrayList<>();
		// Each row's intensity text must parse as a number, e.g. "4.5".
		for (View row : rows(list)) magnitudes.add(Double.parseDouble(text(row, R.id.intensityTextView)));
		return magnitudes;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Whether the screen's theme gives a dark background.
	 */
	private static boolean isDark(Activity activity) {
		final TypedValue value = new TypedValue();
		// With resolveRefs true, the attribute is followed to its final colour value.
		activity.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
		// Luminance runs from 0 for black to 1 for white, so a background below 0.5 counts as
		// dark.
		return Color.luminance(value.data) < 0.5f;
	}
}
