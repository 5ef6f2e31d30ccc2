/*
 * Drives SearchActivity through its own widgets and checks the rows its RecyclerView shows, using
 * Robolectric. Each test starts in openSearch, which stores the chosen network names under
 * "providerskey", builds EarthquakeListActivity, focuses its search field and builds
 * SearchActivity from the intent the list started. Between steps, device.run is called before
 * rows, places or snackbar read the views. StandInServers is started before every test but stopped
 * only once after the whole class. The tests cover the text filter and its highlight, the
 * magnitude floor, the date range, the order menu, the distance limit, a search intent, the banner
 * and the new-data prompt.
 */
package com.lanbelix;

import android.Manifest;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelix.common.ioo.EarthquakeStreamService;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchActivityTest {

	private Device device;

	@Before
	public void startServers() throws Exception {
		StandInServers.start();
		device = new Device();
		// The permission alone gives no position: the distance test still gets the
		// location-required message until device.locate is called.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * Static and run once after all tests, while startServers runs before each one.
	 */
	@AfterClass
	public static void stopServers() throws Exception {
		StandInServers.stop();
	}

	@Test
	public void typingNarrowsTheListAndAHigherMagnitudeRequeriesTheNetworks() throws Exception {
		final SearchActivity search = openSearch("USGS", "EMSC", "IRIS").get();

		((SearchView) search.findViewById(R.id.searchView)).setQuery("alaska", false);
		// Passing false sets the text without submitting it, so only the filter that reacts to
		// typing is exercised.
		device.run(500);
		// The match ignores case: "alaska" keeps "Alaska" and "Alaska Peninsula". The first row is
		// the header with the count, not an earthquake.
		assertEquals(List.of("Results: 3", "112 Km SSE Of Sand Point, Alaska USGS 5.8", "Alaska Peninsula EMSC 5.6", "62 Km N Of Petersville, Alaska USGS 3.1"), rows(search));
		// Child 2 is the second earthquake row, "Alaska Peninsula", because child 0 is the header.
		final Spanned place = (Spanned) ((TextView) list(search).getChildAt(2).findViewById(R.id.locationTextView)).getText();
		// Only the first ForegroundColorSpan is checked. It must cover exactly "Alaska" in the
		// place's own casing, even though the query was lowercase.
		final ForegroundColorSpan match = place.getSpans(0, place.length(), ForegroundColorSpan.class)[0];
		assertEquals(0xff26a69a, match.getForegroundColor());
		assertEquals("Alaska", place.subSequence(place.getSpanStart(match), place.getSpanEnd(match)).toString());

		// The services answer at or above 5.0 only; the text filter still applies to their merged answers.
		search.findViewById(R.id.lowerIntensityTextView).performClick();
		// Progress 50 is the value sent for the 5.0 floor named in the comment above, and the 3.1
		// Petersville row is expected to drop out.
		slide(50);
		device.run(2000);
		// The requeried row is expected as "Sse", not the "SSE" of the first list, so the two
		// lists are checked against different texts for the same place.
		assertEquals(List.of("Results: 2", "112 Km Sse Of Sand Point, Alaska USGS 5.8", "Alaska Peninsula EMSC 5.6"), rows(search));
	}

	@Test
	public void anotherDateRangeRequeriesTheNetworksAndEachOrderSortsTheResults() throws Exception {
		final SearchActivity search = openSearch("USGS", "EMSC", "IRIS", "INGV").get();
		// Rome's coordinates; they only matter later, for the closer and farther orders.
		device.locate(41.9, 12.5);

		final Calendar to = Calendar.getInstance();
		// The end date is set four days back, so only older earthquakes qualify.
		to.add(Calendar.DAY_OF_MONTH, -4);
		search.findViewById(R.id.toTextView).performClick();
		final Dialog sheet = ShadowDialog.getLatestDialog();
		((DatePicker) sheet.findViewById(R.id.datePicker)).updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
		// Calendar months and DatePicker months are both zero-based, so the values pass through
		// unchanged. The range only changes when confirmButton is pressed.
		sheet.findViewById(R.id.confirmButton).performClick();
		device.run(2000);
		// Older than four days and at or above 2.5: one earthquake each of USGS, EMSC and IRIS (GeoNet's is not asked for).
		final String vanuatu = "Vanuatu Islands", dodecanese = "Dodecanese Islands, Greece", baculin = "78 Km E Of Baculin, Philippines";
		// With no order chosen, the list already matches orders.get(0), the newer-first order.
		assertEquals(List.of(vanuatu, dodecanese, baculin), places(search));

		// A start after the end is refused, and the stored range stays as it was.
		final Calendar today = Calendar.getInstance();
		search.findViewById(R.id.fromTextView).performClick();
		final Dialog from = ShadowDialog.getLatestDialog();
		((DatePicker) from.findViewById(R.id.datePicker)).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		// Today as start date falls after the end set four days back, so it must be refused.
		from.findViewById(R.id.confirmButton).performClick();
		device.run(300);
		assertEquals(search.getString(R.string.first_date_not_valid), snackbar(search));
		// The stored from-calendar is still before the to-calendar, which shows the refused date
		// was never written.
		assertTrue(search.getAppActivityContext().getFromCalendar().before(search.getAppActivityContext().getToCalendar()));

		// Menu items: newer, older, stronger, lighter, closer, farther (to Rome).
		final List<List<String>> orders = List.of(
				List.of(vanuatu, dodecanese, baculin),
				List.of(baculin, dodecanese, vanuatu),
				List.of(baculin, vanuatu, dodecanese),
				List.of(dodecanese, vanuatu, baculin),
				List.of(dodecanese, baculin, vanuatu),
				List.of(vanuatu, baculin, dodecanese));
		// Index of the menu item that should be checked when the menu opens. It starts at 0, the
		// default order.
		int chosen = 0;
		// Items 1 to 5 are chosen, then 0, so every order is tried and the return to the default
		// is also checked. For example, on the first pass item 1 (older) must give baculin,
		// dodecanese, vanuatu.
		for (int item : new int[]{1, 2, 3, 4, 5, 0}) {
			search.findViewById(R.id.orderByTextView).performClick();
			// The order menu is the app's latest popup window, whose content is a ListView whose
			// adapter items are MenuItems.
			final ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			// Before each pick, the previous pick must show as checked, which shows the choice is
			// remembered.
			assertTrue(((MenuItem) menu.getAdapter().getItem(chosen)).isChecked());
			menu.performItemClick(null, item, menu.getItemIdAtPosition(item));
			device.run(300);
			assertEquals(orders.get(item), places(search));
			chosen = item;
		}
	}

	@Test
	public void distanceLimitNeedsTheUsersLocationAndKeepsOnlyThoseWithinIt() throws Exception {
		final SearchActivity search = openSearch("USGS", "IRIS").get();
		// Count before any distance limit, used to show that the refused limit filters nothing.
		final int all = places(search).size();

		search.findViewById(R.id.distanceTextView).performClick();
		slide(3000);
		device.run(300);
		// Without a location, the 3000 limit is refused with this message and the list keeps all
		// its rows.
		assertEquals("Your location is required to use this feature", snackbar(search));
		assertEquals(all, places(search).size());

		// Tokyo: within 3000 km lie Izu Islands and Hualien only.
		device.locate(35.68, 139.69);
		// After the location arrives, the same 3000 limit is applied again and now filters the
		// rows.
		device.run(300);
		search.findViewById(R.id.distanceTextView).performClick();
		slide(3000);
		device.run(500);
		assertEquals(List.of("Izu Islands, Japan Region", "123 Km E Of Hualien City, Taiwan"), places(search));
	}

	@Test
	public void searchIntentWithNoMatchShowsTheNoEventRowAndTheBannerStaysDismissed() throws Exception {
		// The controller is kept so a new intent can be delivered and the activity destroyed
		// later.
		final ActivityController<SearchActivity> controller = openSearch("USGS");
		final SearchActivity search = controller.get();
		assertTrue(places(search).size() > 2);
		// Delivers an ACTION_SEARCH query to the running activity. "Atlantis" matches nothing, so
		// only the status row remains.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Atlantis"));
		device.run(500);
		assertEquals(List.of("No earthquake matches your search"), rows(search));

		assertEquals(View.VISIBLE, search.findViewById(R.id.bannerCardView).getVisibility());
		search.findViewById(R.id.bannerButton).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.bannerCardView).getVisibility());
		// The first activity is fully destroyed before a fresh one is built.
		controller.pause().stop().destroy();
		final SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// The fresh activity is built without an intent and still hides the banner, so the
		// dismissal outlives the instance that received it.
		assertEquals(View.GONE, again.findViewById(R.id.bannerCardView).getVisibility());
	}

	@Test
	public void aNewDataPromptDismissedWithoutShowComesBackWithTheNextUpdate() throws Exception {
		final SearchActivity search = openSearch("USGS").get();
		// Two updates in a row: the first prompt is dismissed by the device, and the second must
		// show the prompt again.
		EarthquakeStreamService.update(search);
		device.run(1500);
		device.dismissSnackBar(search);
		// No snackbar_text view is left in the hierarchy after the dismissal.
		assertNull(search.findViewById(com.google.android.material.R.id.snackbar_text));

		EarthquakeStreamService.update(search);
		device.run(1500);
		assertEquals(search.getString(R.string.new_data_available), snackbar(search));
	}

	/**
	 * Chooses the networks, opens the list, lets the stream fill it and taps its search field.
	 */
	private ActivityController<SearchActivity> openSearch(String... networks) throws Exception {
		// commit() writes synchronously, so the network set is stored before
		// EarthquakeListActivity is built and reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putStringSet("providerskey", Set.of(networks)).commit();
		final EarthquakeListActivity list = Robolectric.buildActivity(EarthquakeListActivity.class).setup().get();
		// Gives the list time to fill from the networks before the search screen is opened.
		device.run(2000);
		// Focusing the list's search field is what starts SearchActivity; getNextStartedActivity
		// then returns that intent.
		list.findViewById(R.id.searchView).requestFocus();
		final ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		device.run(500);
		// The controller, not the activity, is returned so callers can deliver intents and drive
		// the lifecycle.
		return search;
	}

	/**
	 * Moves the slider of the latest bottom sheet and lets go.
	 */
	private static void slide(int progress) {
		// Acts on whichever dialog opened last, so the caller must have just opened the bottom
		// sheet.
		final Dialog sheet = ShadowDialog.getLatestDialog();
		final SeekBar bar = sheet.findViewById(R.id.seekBarView);
		bar.setProgress(progress);
		// setProgress does not report a touch release, so the registered listener's
		// onStopTrackingTouch is called directly to act as letting go.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		sheet.dismiss();
	}

	private static String snackbar(SearchActivity activity) {
		// Throws NullPointerException when no snackbar is shown, so callers use it only where one
		// is expected.
		return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
	}

	private static RecyclerView list(SearchActivity activity) {
		return activity.findViewById(R.id.earthquakesRecycleView);
	}

	/**
	 * Lists only the place texts: header and status rows have no locationTextView and are skipped.
	 */
	private static List<String> places(SearchActivity activity) {
		final List<String> places = new ArrayList<>();
		for (int i = 0; i < list(activity).getChildCount(); i++) {
			final TextView place = list(activity).getChildAt(i).findViewById(R.id.locationTextView);
			if (place != null) places.add(place.getText().toString());
		}
		return places;
	}

	/**
	 * The rows on screen: the header or status text, or "place network magnitude".
	 */
	private static List<String> rows(SearchActivity activity) {
		final List<String> rows = new ArrayList<>();
		for (int i = 0; i < list(activity).getChildCount(); i++) {
			final View row = list(activity).getChildAt(i);
			final TextView place = row.findViewById(R.id.locationTextView);
			// An earthquake row gives, for example, "112 Km SSE Of Sand Point, Alaska USGS 5.8".
			// Otherwise the row's own text is used if it is a TextView, or its textView child's
			// text if not.
			rows.add(place != null ? place.getText() + " " + ((TextView) row.findViewById(R.id.sourceTextView)).getText()
					+ " " + ((TextView) row.findViewById(R.id.intensityTextView)).getText()
					: row instanceof TextView ? ((TextView) row).getText().toString()
					: ((TextView) row.findViewById(R.id.textView)).getText().toString());
		}
		return rows;
	}
}
