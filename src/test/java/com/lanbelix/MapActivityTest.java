package com.lanbelix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbelix.common.core.EarthquakeModel;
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
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapActivityTest {

	/**
	 * Controllers in creation order; closeScreens walks the list backwards so a map is destroyed
	 * before the list that opened it.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private Device device;

	@Before
	public void setUp() throws Exception {
		StandInServers.start();
		device = new Device();
		// Written before any screen is built, so the list loads from exactly these two providers.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putStringSet("providerskey", Set.of("USGS", "GeoNet")).commit();
		// With the permission granted in the shadow application, the app's permission checks
		// report it as held and no request dialog stands in the way.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@After
	public void closeScreens() {
		// Their receivers would otherwise stay in the process-wide LocalBroadcastManager.
		for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		StandInServers.stop();
	}

	@Test
	public void mapShowsTheListedEarthquakesAndTheLayerMenuSwitchesMarkersAndPlates() throws Exception {
		final EarthquakeListActivity list = show(EarthquakeListActivity.class, null);
		device.run(2000);
		((NavigationView) list.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.action_map, 0);
		final MapActivity map = open(list);
		device.run(1000);

		// Ids of every earthquake the list holds, sorted so the comparison with the marker titles
		// ignores order.
		final List<String> listed = list.getAppActivityContext().getEarthquakes().stream().map(EarthquakeModel::getId).sorted().collect(Collectors.toList());
		// Guards against the equality below passing on two empty lists.
		assertTrue(listed.size() > 10);
		// Each listed earthquake must have exactly one marker, titled with its id.
		assertEquals(listed, markers(map).stream().map(Marker::getTitle).sorted().collect(Collectors.toList()));
		// Plates start switched off.
		assertEquals(0, overlays(map, "polylines").size());

		chooseLayer(map, R.id.action_plates);
		device.run(1000);
		// Switching plates on draws one polyline per plate boundary.
		assertEquals("every boundary of raw/plates", 8, overlays(map, "polylines").size());
		chooseLayer(map, R.id.action_hybrid);
		// The map type is read straight from the map object's field, with no device run needed.
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, field(googleMap(map), "mapType"));

		// The layer items toggle: markers started on, so this choice removes them all, and
		// choosing plates again clears their polylines.
		chooseLayer(map, R.id.action_markers);
		device.run(500);
		assertEquals(0, markers(map).size());
		chooseLayer(map, R.id.action_plates);
		device.run(500);
		assertEquals(0, overlays(map, "polylines").size());
	}

	@Test
	public void aListRowOrAMarkerTapShowsThatEarthquakesDetails() throws Exception {
		// Another user's felt report and comment, so the counts read "1 person" and "1 comment"
		// before this client does anything.
		backend("POST", "/v1/earthquakes/2024p441873/felt", "{\"eventId\":\"2024p441873\",\"userId\":\"another-user\"}");
		backend("POST", "/v1/earthquakes/2024p441873/comments", "{\"userId\":\"another-user\",\"comment\":\"Strong shake here\"}");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(RuntimeEnvironment.getApplication().getString(R.string.zoom_in_level_key), 10).commit();
		// The user's location is set after the map is open; the distance shown is measured from
		// this point to the earthquake at -38.55, 175.88.
		final MapActivity map = openFromList("20 Km North-west Of Taupo");
		device.locate(-38.69, 176.07);
		device.run(1000);
		// The details are read only once the bottom sheet is expanded.
		BottomSheetBehavior.from(map.findViewById(R.id.earthquakeLayout)).setState(BottomSheetBehavior.STATE_EXPANDED);
		device.run(1000);

		assertEquals("20 Km North-west Of Taupo", text(map, R.id.locationTextView));
		assertEquals("3.9", text(map, R.id.intensityTextView));
		assertEquals("6.0 km", text(map, R.id.depthTextView));
		assertFalse(text(map, R.id.timeTextView).isEmpty());
		assertEquals("23.49 km", text(map, R.id.userDistanceTextView));
		assertEquals("-38.55 | 175.88", text(map, R.id.coordinatesTextView));
		assertEquals("Geological Hazard Information for New Zealand (GeoNet)", text(map, R.id.sourceTextView));
		assertEquals("1 person", text(map, R.id.totalFeltTextView));
		assertEquals("1 comment", text(map, R.id.totalCommentsTextView));
		// One circle marks the selected earthquake.
		assertEquals(1, overlays(map, "circles").size());

		// The other Taupo earthquake, 9 km away, is a marker beside it.
		tapMap(map, -38.61, 175.95);
		device.run(1000);
		assertEquals("15 Km North-west Of Taupo", text(map, R.id.locationTextView));
		assertEquals("3.2", text(map, R.id.intensityTextView));
		assertEquals("0 people", text(map, R.id.totalFeltTextView));
		// The camera moves to the tapped marker: its latitude of -38.61 becomes the target.
		assertEquals(-38.61, googleMap(map).getCameraPosition().target.latitude, 1e-9);
		// Still one circle, so the first earthquake's circle is replaced, not added to.
		assertEquals(1, overlays(map, "circles").size());
	}

	@Test
	public void feltWithinRangeCountsTheReportTellsTheChannelAndASecondTapTakesItBack() throws Exception {
		// Another user's report gives a starting count of one.
		backend("POST", "/v1/earthquakes/2024p441873/felt", "{\"eventId\":\"2024p441873\",\"userId\":\"another-user\"}");
		// Joined before the tap, so the report the app sends over the channel is queued.
		final BlockingQueue<String> told = listen("2024p441873");
		final MapActivity map = openFromList("20 Km North-west Of Taupo");
		// The client id is both the userId the backend counts and the senderId of the channel
		// report.
		final String clientId = map.getApp().getClientId();
		device.locate(-38.69, 176.07);
		BottomSheetBehavior.from(map.findViewById(R.id.earthquakeLayout)).setState(BottomSheetBehavior.STATE_EXPANDED);
		device.run(1000);
		assertEquals("1 person", text(map, R.id.totalFeltTextView));

		map.findViewById(R.id.feltButton).performClick();
		device.run(1000);
		// After a report the button offers to take it back, and the total goes from 1 to 2.
		assertEquals("Not felt", text(map, R.id.feltButton));
		assertEquals("2 people", text(map, R.id.totalFeltTextView));
		// The backend now holds one report from this client.
		assertTrue(backend("GET", "/v1/earthquakes/2024p441873/felt?userId=" + clientId, null).contains("\"count\":1"));
		// poll returns null after 5 s with no message, which assertReport turns into a failure.
		assertReport(clientId, told.poll(5, TimeUnit.SECONDS));

		// A second tap withdraws the report: the button, the total and the backend count all go
		// back, and the channel gets another REPORT.
		map.findViewById(R.id.feltButton).performClick();
		device.run(1000);
		assertEquals("Felt", text(map, R.id.feltButton));
		assertEquals("1 person", text(map, R.id.totalFeltTextView));
		assertTrue(backend("GET", "/v1/earthquakes/2024p441873/felt?userId=" + clientId, null).contains("\"count\":0"));
		assertReport(clientId, told.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void feltIsRefusedWithoutALocationAndOutOfRange() throws Exception {
		final MapActivity map = openFromList("20 Km North-west Of Taupo");
		device.run(500);
		map.findViewById(R.id.feltButton).performClick();
		device.run(200);
		// With no location set yet, the tap only shows the message and sends nothing.
		assertTrue(texts(map.getWindow().getDecorView()).contains("Your location is required to use this feature"));

		// Wellington is about 320 km away, beyond 60 km per unit of magnitude 3.9.
		device.locate(-41.29, 174.78);
		device.run(200);
		map.findViewById(R.id.feltButton).performClick();
		device.run(500);
		// Worked number: 3.9 × 60 = 234 km of range, less than the 320 km to Wellington, so the
		// report is refused.
		assertTrue(texts(map.getWindow().getDecorView()).contains("You are not close enough to report this"));
		assertEquals("Felt", text(map, R.id.feltButton));
		// Nothing reached the backend for this client.
		assertTrue(backend("GET", "/v1/earthquakes/2024p441873/felt?userId=" + map.getApp().getClientId(), null).contains("\"count\":0"));
	}

	@Test
	public void shareOffersTheEarthquakesLinkWhichOpensTheSameEarthquake() throws Exception {
		final MapActivity map = openFromList("20 Km North-west Of Taupo");
		device.run(500);
		map.findViewById(R.id.shareButton).performClick();
		// The share button starts a chooser that wraps the actual send intent.
		final Intent chooser = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		final String link = send.getStringExtra(Intent.EXTRA_TEXT);
		// The link carries the earthquake id first and further parameters after it.
		assertTrue(link, link.startsWith("https://earthquake.example/?id=2024p441873&"));

		final Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// The package manager's resolution shows the manifest routes a view of this link to
		// MapActivity.
		final ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
		assertEquals(MapActivity.class.getName(), handler.activityInfo.name);
		// Built from the link alone, with no list behind it, the map still shows the same
		// earthquake and centres on its latitude.
		final MapActivity linked = show(MapActivity.class, view);
		device.run(1000);
		assertEquals("20 Km North-west Of Taupo", text(linked, R.id.locationTextView));
		assertEquals("3.9", text(linked, R.id.intensityTextView));
		assertEquals("-38.55 | 175.88", text(linked, R.id.coordinatesTextView));
		assertEquals(-38.55, googleMap(linked).getCameraPosition().target.latitude, 1e-9);

		// The same link without its magnitude is not supported.
		final MapActivity cut = show(MapActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link.replaceAll("&magnitude=[^&]*", ""))));
		device.run(500);
		assertTrue(texts(cut.getWindow().getDecorView()).contains(cut.getString(R.string.unsupported_link)));
	}

	@Test
	public void aNewDataPromptDismissedWithoutShowComesBackWithTheNextUpdate() throws Exception {
		final MapActivity map = openFromList("20 Km North-west Of Taupo");
		device.run(500);
		// The first update shows the prompt; once it is dismissed without being used, a second
		// update must bring it back.
		EarthquakeStreamService.update(map);
		device.run(1500);
		dismissPrompt(map);
		EarthquakeStreamService.update(map);
		device.run(1500);
		assertTrue(texts(map.getWindow().getDecorView()).contains(map.getString(R.string.new_data_available)));

		// The same for the earthquake's channel, where another user reports it.
		final okhttp3.Request request = new okhttp3.Request.Builder().url("wss://ws.example/v1/channels/2024p441873").header("X-API-Key", "another-client").build();
		// A second client on the earthquake's channel; its listener ignores everything it is sent.
		final okhttp3.WebSocket channel = new okhttp3.OkHttpClient().newWebSocket(request, new okhttp3.WebSocketListener() {});
		channel.send("{\"senderId\":\"another-user\",\"type\":\"REPORT\"}");
		device.run(1000);
		// The same check for channel messages: a report shows the prompt, it is dismissed, and the
		// next report shows it again.
		dismissPrompt(map);
		channel.send("{\"senderId\":\"another-user\",\"type\":\"REPORT\"}");
		device.run(1000);
		assertTrue(texts(map.getWindow().getDecorView()).contains(map.getString(R.string.new_data_available)));
	}

	private <T extends Activity> T show(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume and makes it visible; a null
		// intent gives a default one.
		final ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	private MapActivity openFromList(String place) throws Exception {
		final EarthquakeListActivity list = show(EarthquakeListActivity.class, null);
		device.run(2000);
		final RecyclerView rows = list.findViewById(R.id.earthquakesRecycleView);
		// Only rows the RecyclerView has laid out as children are searched, so the place must be
		// on screen; every matching row is clicked.
		for (int i = 0; i < rows.getChildCount(); i++) {
			final TextView row = rows.getChildAt(i).findViewById(R.id.locationTextView);
			if (row != null && row.getText().toString().equals(place)) rows.getChildAt(i).performClick();
		}
		// If no row matched, nothing was started and open fails on the missing intent.
		return open(list);
	}

	private MapActivity open(Activity from) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started activity
		// is opened once.
		final Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
		return show(MapActivity.class, intent);
	}

	private static String text(MapActivity map, int id) {
		// Looked up inside the detail fragment's view, so ids such as locationTextView that list
		// rows also use resolve to the detail panel.
		return ((TextView) map.findViewById(R.id.earthquakeDetailFragmentView).findViewById(id)).getText().toString();
	}

	/**
	 * Taps the map where the plain map draws the given point: the camera target at the centre of
	 * the view less the map's padding.
	 */
	private static void tapMap(MapActivity map, double latitude, double longitude) throws Exception {
		final MapView view = map.findViewById(R.id.mapView);
		final GoogleMap googleMap = googleMap(map);
		final CameraPosition camera = googleMap.getCameraPosition();
		// Pixels per degree at this zoom, the same in both directions; with density 1 and zoom 10,
		// 256 × 1024 / 360 ≈ 728 px.
		final double perDegree = 256.0 * view.getResources().getDisplayMetrics().density * Math.pow(2.0, camera.zoom) / 360.0;
		final int left = (int) field(googleMap, "paddingLeft");
		final int top = (int) field(googleMap, "paddingTop");
		final int right = (int) field(googleMap, "paddingRight");
		final int bottom = (int) field(googleMap, "paddingBottom");
		final float x = (float) (left + (view.getWidth() - left - right) / 2.0f + (longitude - camera.target.longitude) * perDegree);
		// Screen y grows downward, so a point further north is above the centre; e.g. -38.61
		// against a target of -38.55 lands about 0.06 × 728 ≈ 44 px below it.
		final float y = (float) (top + (view.getHeight() - top - bottom) / 2.0f - (latitude - camera.target.latitude) * perDegree);
		final long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event follows the down 50 ms later at the same point, so the pair reads as a tap
		// rather than a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Dismisses the snack bar as a swipe would, and checks that it is gone.
	 */
	private void dismissPrompt(Activity activity) throws Exception {
		device.dismissSnackBar(activity);
		assertFalse(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.new_data_available)));
	}

	private static List<String> texts(View view) {
		final List<String> texts = new ArrayList<>();
		// A view that is not visible hides its whole subtree, so a dismissed snack bar left in the
		// tree contributes no text.
		if (view.getVisibility() != View.VISIBLE) return texts;
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/**
	 * Another client joins the earthquake's channel; the queue gets what it is told.
	 */
	private static BlockingQueue<String> listen(String earthquakeId) {
		// Messages arrive on the WebSocket client's own thread, and the blocking queue hands them
		// to the test thread through poll.
		final BlockingQueue<String> told = new LinkedBlockingQueue<>();
		final okhttp3.Request request = new okhttp3.Request.Builder().url("wss://ws.example/v1/channels/" + earthquakeId).header("X-API-Key", "another-client").build();
		new okhttp3.OkHttpClient().newWebSocket(request, new okhttp3.WebSocketListener() {
			@Override
			public void onMessage(okhttp3.WebSocket webSocket, String text) {
				told.add(text);
			}
		});
		return told;
	}

	private static void assertReport(String clientId, String message) {
		assertNotNull(message);
		// The message must be a JSON object whose senderId is this client and whose type is
		// REPORT; other fields are not checked.
		final JsonObject report = JsonParser.parseString(message).getAsJsonObject();
		assertEquals(clientId, report.get("senderId").getAsString());
		assertEquals("REPORT", report.get("type").getAsString());
	}

	/**
	 * Another client of the backend stand-in sends a request; returns the answer's body.
	 */
	private static String backend(String method, String path, String json) throws Exception {
		// A null json gives a request with no body, as the GET calls here use; every POST here
		// passes JSON.
		final okhttp3.RequestBody body = json == null ? null : okhttp3.RequestBody.create(json, okhttp3.MediaType.get("application/json"));
		final okhttp3.Request request = new okhttp3.Request.Builder().url("https://ioo.example" + path).header("X-API-Key", "another-client").method(method, body).build();
		// try-with-resources closes the response once its body is read as a string.
		try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
			return response.body().string();
		}
	}

	private static void chooseLayer(MapActivity map, int id) {
		map.findViewById(R.id.layersFab).performClick();
		// The click opens the layers popup through the main looper, so the looper is idled before
		// the popup is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The items are the first ListView found in the latest popup window's content.
		final ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Each item is a MenuItem; the one whose id matches is clicked through the list, then
			// the looper is idled again so the choice takes effect.
			if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id) items.performItemClick(items.getChildAt(i), i, i);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first search in child order, returning the first match or null when the subtree
		// holds none.
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Marker> markers(MapActivity map) throws Exception {
		return (List<Marker>) overlays(map, "markers");
	}

	/**
	 * What the plain map holds: its markers, circles or polylines.
	 */
	private static List<?> overlays(MapActivity map, String kind) throws Exception {
		final Object overlays = field(googleMap(map), "overlays");
		// Copied into a new list, so later map changes do not alter what a test already holds.
		return new ArrayList<>((List<?>) field(overlays, kind));
	}

	private static GoogleMap googleMap(MapActivity map) throws Exception {
		return (GoogleMap) field(map.findViewById(R.id.mapView), "googleMap");
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField sees only fields declared on the runtime class itself, not inherited
		// ones; any other name throws NoSuchFieldException.
		final Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
