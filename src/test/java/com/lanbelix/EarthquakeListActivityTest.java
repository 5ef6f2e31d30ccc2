/*
 * Runs EarthquakeListActivity against StandInServers. Each test makes a Device, chooses networks
 * in the default preferences, builds the activity and lets Device.run pass time before reading the
 * rows. The tests check three things: rows come only from the chosen networks and meet the minimum
 * magnitude; a catalogue entry added while the screen is open shows up after a return from
 * settings; and with the servers stopped, Retry fills the list once they are back. Servers start
 * before every test and stop once after the class.
 */
package com.lanbelix;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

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
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EarthquakeListActivityTest {

	@Before
	public void startServers() throws Exception {
		StandInServers.start();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		StandInServers.stop();
	}

	@Test
	public void listsTheStreamOfTheChosenNetworksAboveTheMinimumMagnitude() throws Exception {
		// A new Device is made before anything reads the app's singletons or preferences.
		final Device device = new Device();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putStringSet("providerskey", Set.of("USGS", "GeoNet")).commit();
		final EarthquakeListActivity activity = Robolectric.buildActivity(EarthquakeListActivity.class).setup().get();
		device.run(2000);

		final RecyclerView list = activity.findViewById(R.id.earthquakesRecycleView);
		final List<String> networks = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			final TextView network = list.getChildAt(i).findViewById(R.id.sourceTextView);
			// Rows without a source text are not earthquakes and are skipped; the first child is a
			// header reading Networks.
			if (network == null) continue;
			networks.add(network.getText().toString());
			// The magnitude text must parse as a float of at least 2.5: 2.5 passes and 2.4 fails.
			final float rowMagnitude = Float.parseFloat(((TextView) list.getChildAt(i).findViewById(R.id.intensityTextView)).getText().toString());
			assertTrue(rowMagnitude >= 2.5f);
		}
		// More than two rows, each from one of the two chosen networks; on failure the message
		// shows the list.
		assertTrue(networks.toString(), networks.size() > 2);
		assertTrue(networks.toString(), networks.stream().allMatch(n -> n.equals("USGS") || n.equals("GeoNet")));
		assertEquals("Networks", ((TextView) list.getChildAt(0).findViewById(R.id.textView)).getText().toString());
	}

	@Test
	public void nextSyncShowsAnEarthquakeAddedToTheCatalogue() throws Exception {
		final Device device = new Device();
		final EarthquakeListActivity activity = start("USGS");
		device.run(2000);
		assertFalse(places(activity).isEmpty());
		assertFalse(places(activity).contains("Lima, Peru"));

		// The stand-ins read the catalogue named by stubs.catalogue on every request.
		final String original = System.getProperty("stubs.catalogue");
		// A temporary copy of the catalogue with one entry put first in its earthquakes array,
		// with minutesAgo 0. The final assertion expects it at the top of the list.
		final Path catalogue = Files.createTempFile("catalogue", ".json");
		// The pattern escapes the bracket, and replaceFirst changes only the first match. Without
		// the property, the default catalogue path is read.
		Files.writeString(catalogue, Files.readString(Paths.get(original == null ? "stubs/catalogue.json" : original)).replaceFirst("\"earthquakes\": \\[",
				"\"earthquakes\": [{\"id\": \"us7000new1\", \"network\": \"USGS\", \"magnitude\": 4.4, \"place\": \"Lima, Peru\", "
						+ "\"latitude\": 10, \"longitude\": 10, \"depth\": 10, \"minutesAgo\": 0},"));
		System.setProperty("stubs.catalogue", catalogue.toString());
		try {
			// Back from settings, the list syncs again.
			((NavigationView) activity.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.action_settings, 0);
			// The settings screen is answered with RESULT_CANCELED, as when the user backs out of
			// it.
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
			device.run(2000);
		} finally {
			if (original == null) System.clearProperty("stubs.catalogue");
			else System.setProperty("stubs.catalogue", original);
			Files.delete(catalogue);
		}
		assertEquals("Lima, Peru", places(activity).get(0));
	}

	@Test
	public void withTheStreamDownRetryAfterItIsBackFillsTheList() throws Exception {
		// The servers are stopped before the Device and activity exist, so the first load fails.
		StandInServers.stop();
		final Device device = new Device();
		final EarthquakeListActivity activity = start("USGS");
		device.run(1000);
		// The snackbar's action button, shown after the failed load.
		final TextView retry = activity.findViewById(com.google.android.material.R.id.snackbar_action);
		assertEquals("Retry", retry.getText().toString());
		assertTrue(places(activity).isEmpty());

		// The servers come back before Retry is pressed, and the run lets the new load fill the
		// list.
		StandInServers.start();
		retry.performClick();
		device.run(2000);
		assertFalse(places(activity).isEmpty());
	}

	/**
	 * commit writes the single network synchronously, so it is in place before the activity is
	 * built.
	 */
	private static EarthquakeListActivity start(String network) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putStringSet("providerskey", Set.of(network)).commit();
		return Robolectric.buildActivity(EarthquakeListActivity.class).setup().get();
	}

	/**
	 * Place texts of the attached rows; the header and any row without a location view are
	 * skipped.
	 */
	private static List<String> places(EarthquakeListActivity activity) {
		final RecyclerView list = activity.findViewById(R.id.earthquakesRecycleView);
		final List<String> places = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			final TextView place = list.getChildAt(i).findViewById(R.id.locationTextView);
			if (place != null) places.add(place.getText().toString());
		}
		return places;
	}
}
