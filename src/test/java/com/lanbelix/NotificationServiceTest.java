/*
 * Robolectric tests that feed NotificationService data maps shaped like push messages by calling
 * onMessageReceived directly, then inspect the shadow NotificationManager. An earthquake push must
 * pass the stored notification places, their minimum magnitudes and an age limit before anything
 * is posted, and its tap intent must open MapActivity with the same earthquake; a tsunami push
 * opens TsunamiActivity on the alert page. earthquake builds the message, notification and action
 * fields, push wraps them in a RemoteMessage, and resolve names the activity an intent reaches.
 */
package com.lanbelix;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.lanbelix.common.core.App;
import com.lanbelix.common.core.Constant;
import com.lanbelix.common.core.EarthquakeModel;
import com.lanbelix.common.core.NotificationLocationModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationServiceTest {

	/**
	 * One hour in milliseconds, for earthquake ages.
	 */
	private static final long HOUR = 3600000L;

	private NotificationService service;
	private NotificationManager notificationManager;

	@Before
	public void setUp() throws Exception {
		// The Device is made only for what its constructor does; the instance is not kept.
		new Device();
		// create runs the service's onCreate, so it is ready for onMessageReceived.
		service = Robolectric.buildService(NotificationService.class).create().get();
		notificationManager = service.getSystemService(NotificationManager.class);
	}

	@Test
	public void anEarthquakeInsideAnEnabledPlaceNotifiesAndOpensTheMap() {
		// Both switches are turned on, so only the places, magnitude and age decide.
		PreferenceManager.getDefaultSharedPreferences(service).edit()
				.putBoolean("alert_earthquake_key", true).putBoolean("FILTERPOSITION", true).commit();
		// Rome, 100 km, from magnitude 4.0; a place switched off around Milan lets nothing through.
		App.getInstance(service).getSqLiteClient().getWritableDatabase()
				.insert(NotificationLocationModel.TABLE_NAME, null, new NotificationLocationModel("Rome", 41.9, 12.5, 100.0, 4.0, true).toContentValues());
		App.getInstance(service).getSqLiteClient().getWritableDatabase()
				.insert(NotificationLocationModel.TABLE_NAME, null, new NotificationLocationModel("Milan", 45.46, 9.19, 100.0, 2.0, false).toContentValues());

		// At Milan's own coordinates, but Milan is switched off and Rome is about 480 km away.
		push(earthquake("outsideEnabled", 45.46, 9.19, 5.0, 0));
		// About 14 km from Rome (0.1° of latitude ≈ 11 km, 0.1° of longitude ≈ 8 km there), well
		// inside 100 km, but 3.5 is below Rome's 4.0.
		push(earthquake("weaker", 42.0, 12.6, 3.5, 0));
		// Inside Rome's range and strong enough, but four hours old, so refused on age.
		push(earthquake("older", 42.0, 12.6, 5.0, 4 * HOUR));
		assertEquals(0, shadowOf(notificationManager).size());

		// HOUR / 6 is ten minutes old, so the age limit lies between ten minutes and four hours.
		push(earthquake("inside", 42.0, 12.6, 4.5, HOUR / 6));
		final List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
		assertEquals(1, notifications.size());
		// The title is taken from the push's notification JSON.
		assertEquals("M 4.5 near Rome", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
		// Android refuses to post a notification without a small icon; Robolectric does not check.
		assertNotNull(notifications.get(0).getSmallIcon());

		// The shadow PendingIntent exposes the intent it would fire.
		final Intent tap = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		assertEquals(MapActivity.class.getName(), resolve(tap));
		// The earthquake is rebuilt from the tap intent's data and must match the push exactly.
		final EarthquakeModel earthquake = EarthquakeModel.fromIntent(tap);
		assertEquals("inside", earthquake.getId());
		assertEquals(42.0, earthquake.getLatitude(), 0.0);
	}

	@Test
	public void aTsunamiAlertNotifiesAndOpensTheAlertPage() {
		PreferenceManager.getDefaultSharedPreferences(service).edit().putBoolean("ALERTSERVICETSUNAMI", true).commit();
		// The message's statement is the page the alert should open.
		push(Map.of("action", Constant.ACTION_TSUNAMI,
				"message", "{\"statement\":\"https://tsunami.example/alerts/1.html\"}",
				"notification", "{\"title\":\"Tsunami alert\",\"body\":\"Pacific Ocean\",\"click_action\":\"" + Constant.ACTION_TSUNAMI + "\"}"));

		final List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
		assertEquals(1, notifications.size());
		final Intent tap = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		assertEquals(TsunamiActivity.class.getName(), resolve(tap));
		// Built from the tap intent, the page loads the statement URL in its WebView.
		final TsunamiActivity page = Robolectric.buildActivity(TsunamiActivity.class, tap).setup().get();
		final WebView webView = page.findViewById(R.id.webView);
		assertEquals("https://tsunami.example/alerts/1.html", shadowOf(webView).getLastLoadedUrl());
	}

	private void push(Map<String, String> data) {
		// The builder requires a recipient string; only the data map matters to the service.
		service.onMessageReceived(new RemoteMessage.Builder("to").setData(data).build());
	}

	private static Map<String, String> earthquake(String id, double latitude, double longitude, double magnitude, long age) {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The event time is now minus age, written in UTC with a literal Z suffix.
		final String time = format.format(new Date(System.currentTimeMillis() - age));
		// Locale.ROOT keeps "." as the decimal point in the magnitude whatever the default locale;
		// the coordinates go longitude first, latitude second, then depth 10.0.
		final String feature = String.format(Locale.ROOT,
				"{\"data\":{\"properties\":{\"code\":\"%s\",\"mag\":%.1f,\"place\":\"near Rome\",\"time\":\"%s\",\"updated\":\"%s\",\"provider\":\"INGV\"},"
						+ "\"geometry\":{\"type\":\"Point\",\"coordinates\":[%s,%s,10.0]}}}",
				id, magnitude, time, time, longitude, latitude);
		// The title matches the pattern the test later reads, e.g. magnitude 4.5 gives "M 4.5 near
		// Rome".
		final String notification = String.format(Locale.ROOT, "{\"title\":\"M %.1f near Rome\",\"body\":\"INGV\",\"click_action\":\"%s\"}", magnitude, Constant.ACTION_EARTHQUAKE);
		return Map.of("action", Constant.ACTION_EARTHQUAKE, "message", feature, "notification", notification);
	}

	private static String resolve(Intent intent) {
		// MATCH_DEFAULT_ONLY considers only activities declaring the DEFAULT category, as a
		// notification tap requires; with no match the lookup fails with a NullPointerException.
		return RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
	}
}
