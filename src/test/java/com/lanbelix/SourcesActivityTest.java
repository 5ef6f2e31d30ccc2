/*
 * Checks, with Robolectric, that the networks chosen and ordered on SourcesActivity reach
 * EarthquakeListActivity and SearchActivity. The test stores INGV, GeoNet and USGS with duplicate
 * merging on, then walks from the drawer to PreferenceActivity, PreferenceScreenActivity and
 * SourcesActivity, building each from the intent the previous one started. There it toggles and
 * drags rows and checks both stored preferences. It then hands the settings result back to the
 * list and checks the list's rows and the search's rows at the 5.0 floor. networks reads each
 * row's code and checkbox, drag plays a long-press drag, and
 * assertOnlyEmscAndUsgsWithEmscForAlaska checks which networks and which Alaska report remain.
 */
package com.lanbelix;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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
public class SourcesActivityTest {

	@Before
	public void startServers() throws Exception {
		// Runs before each test, while stopServers runs once after the class.
		StandInServers.start();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		StandInServers.stop();
	}

	@Test
	public void networksChosenAndOrderedInSettingsFeedTheListAndTheSearch() throws Exception {
		final Device device = new Device();
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		preferences.edit().putStringSet("providerskey", Set.of("INGV", "GeoNet", "USGS"))
				.putBoolean("duplicated_merge_results_key", true).commit();
		final EarthquakeListActivity list = Robolectric.buildActivity(EarthquakeListActivity.class).setup().get();
		device.run(2000);

		// Drawer, settings, data and updates, networks.
		((NavigationView) list.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.action_settings, 0);
		// The intent is kept so the same request can be answered by receiveResult once the
		// settings close.
		final ShadowActivity.IntentForResult settingsIntent = shadowOf(list).getNextStartedActivityForResult();
		final PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, settingsIntent.intent).setup().get();
		final ListView sections = (ListView) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentView).getView();
		// Position 0 is the data and updates section.
		sections.performItemClick(sections.getChildAt(0), 0, 0);
		final PreferenceScreenActivity data = Robolectric.buildActivity(PreferenceScreenActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		final RecyclerView rows = ((PreferenceFragmentCompat) data.getSupportFragmentManager().findFragmentById(R.id.fragmentView)).getListView();
		rows.getChildAt(1).performClick(); // Networks
		final ActivityController<SourcesActivity> sources = Robolectric.buildActivity(SourcesActivity.class, shadowOf(data).getNextStartedActivity()).setup();
		final RecyclerView networks = sources.get().findViewById(R.id.recycleView);
		// The three stored networks come first, in stored order and checked; the others follow
		// unchecked.
		assertEquals(List.of("INGV on", "GeoNet on", "USGS on", "EMSC off", "IRIS off"), networks(networks));

		// Only USGS and EMSC, EMSC first.
		for (int i : new int[]{0, 1, 3}) networks.getChildAt(i).findViewById(R.id.isActiveCheckBox).performClick();
		// Row 3, EMSC, moves one row up, above USGS.
		drag(networks, 3, device);
		assertEquals(List.of("INGV off", "GeoNet off", "EMSC on", "USGS on", "IRIS off"), networks(networks));
		// "providerskey" holds only the checked networks.
		assertEquals(Set.of("USGS", "EMSC"), preferences.getStringSet("providerskey", null));
		// "PROVIDERSPRIORITY" holds the full order, checked or not, joined by commas.
		assertEquals("INGV,GeoNet,EMSC,USGS,IRIS", preferences.getString("PROVIDERSPRIORITY", null));
		sources.pause().stop().destroy();
		data.finish();
		settings.finish();

		// The list keeps the two networks and, of Alaska's two reports, EMSC's.
		shadowOf(list).receiveResult(settingsIntent.intent, Activity.RESULT_OK, null);
		device.run(2000);
		final RecyclerView earthquakes = list.findViewById(R.id.earthquakesRecycleView);
		assertOnlyEmscAndUsgsWithEmscForAlaska(earthquakes);

		// So does the search when it asks the networks for 5.0 and above.
		list.findViewById(R.id.searchView).requestFocus();
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		device.run(500);
		search.findViewById(R.id.lowerIntensityTextView).performClick();
		final Dialog sheet = ShadowDialog.getLatestDialog();
		final SeekBar bar = sheet.findViewById(R.id.seekBarView);
		// Progress 50 is the 5.0 floor named in the comment above. The release is played by
		// calling the listener directly, because setProgress reports none.
		bar.setProgress(50);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		sheet.dismiss();
		device.run(2000);
		assertOnlyEmscAndUsgsWithEmscForAlaska(search.findViewById(R.id.earthquakesRecycleView));
	}

	private static List<String> networks(RecyclerView networks) {
		final List<String> names = new ArrayList<>();
		for (int i = 0; i < networks.getChildCount(); i++) {
			final String name = ((TextView) networks.getChildAt(i).findViewById(R.id.nameTextView)).getText().toString();
			final boolean on = ((CheckBox) networks.getChildAt(i).findViewById(R.id.isActiveCheckBox)).isChecked();
			// The code is taken from between the last '(' and the final character, so a name
			// ending in "(USGS)" with its box checked gives "USGS on".
			names.add(name.substring(name.lastIndexOf('(') + 1, name.length() - 1) + (on ? " on" : " off"));
		}
		return names;
	}

	/**
	 * Long-presses a row and drags it one row up.
	 */
	private static void drag(RecyclerView networks, int position, Device device) throws Exception {
		final View row = networks.getChildAt(position);
		// The touch starts at the centre of the row being dragged.
		final float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		final long down = SystemClock.uptimeMillis();
		networks.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The press is held longer than a long press needs before moving, so the drag starts.
		device.run(600);
		networks.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - row.getHeight() / 2f, 0));
		device.run(100);
		// One row height plus 10 px above the start, inside the row above; this assumes equal row
		// heights.
		final float top = y - row.getHeight() - 10;
		networks.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, top, 0));
		device.run(100);
		networks.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, top, 0));
		device.run(500);
	}

	private static void assertOnlyEmscAndUsgsWithEmscForAlaska(RecyclerView earthquakes) {
		final List<String> rows = new ArrayList<>();
		for (int i = 0; i < earthquakes.getChildCount(); i++) {
			final TextView place = earthquakes.getChildAt(i).findViewById(R.id.locationTextView);
			// Header and status rows have no place text and are skipped.
			if (place == null) continue;
			final String network = ((TextView) earthquakes.getChildAt(i).findViewById(R.id.sourceTextView)).getText().toString();
			// The network name is the failure message, so a wrong network is named in the report.
			assertTrue(network, network.equals("USGS") || network.equals("EMSC"));
			rows.add(place.getText() + " " + network);
		}
		assertTrue(rows.toString(), rows.contains("Alaska Peninsula EMSC"));
		// Sand Point is USGS's report of the Alaska earthquake, so its absence shows EMSC's report
		// was the one kept.
		assertFalse(rows.toString(), rows.stream().anyMatch(row -> row.contains("Sand Point")));
	}
}
