/*
 * Drives the chat screen end to end under Robolectric against the servers started by
 * StandInServers. A second WebSocket client joins the same channel and checks that the activity's
 * messages reach it. The test also checks that incoming messages render with sender initial, time
 * and distance, and that the distance filter hides far senders. It then checks that a dropped
 * connection shows an error and that the chosen filter survives being saved and restored. Each
 * step depends on the state left by the one before, so they must run in this order.
 */
package com.lanbelix;

import android.Manifest;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanbelix.common.core.DateManager;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatActivityTest {

	@Before
	public void startServers() throws Exception {
		// Runs before each test, while stopping happens once after all tests; the test body also
		// stops the servers midway.
		StandInServers.start();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		StandInServers.stop();
	}

	@Test
	public void chatsWithAnotherClientWithinTheChosenDistance() throws Exception {
		final Device device = new Device();
		// commit rather than apply, so the nickname is written before the activity reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("KEY_NICKNAME", "Ana").commit();
		// Granted before setup, so the activity starts with location permission already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		final ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class).setup();
		final ChatActivity activity = screen.get();
		device.locate(45.0, 10.0);
		device.run(1000);

		// The other client, in Bruno's hands.
		final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
		final CountDownLatch open = new CountDownLatch(1);
		final WebSocket other = new OkHttpClient().newWebSocket(new Request.Builder()
				.url("https://chat.example/v1/channels/YOUR_CHANNEL_ID").addHeader("X-API-Key", "other").build(), new WebSocketListener() {
			@Override
			public void onOpen(WebSocket webSocket, Response response) {
				open.countDown();
			}

			@Override
			public void onMessage(WebSocket webSocket, String text) {
				received.add(JsonParser.parseString(text).getAsJsonObject());
			}
		});
		// Waits for the second client's connection before anything is sent, so none of the
		// activity's messages is missed.
		assertTrue(open.await(5, TimeUnit.SECONDS));

		// Ana's message reaches Bruno under her nickname; an empty one is not sent.
		type(activity, "Hello from Ana");
		device.run(500);
		// poll returns null on timeout, so a message that never arrived fails at the next line.
		final JsonObject hello = received.poll(5, TimeUnit.SECONDS);
		assertEquals("Ana", hello.get("sender").getAsString());
		assertEquals("Hello from Ana", hello.get("message").getAsString());
		type(activity, "");
		device.run(500);
		// Only absence within a 200 ms window is checked.
		assertNull(received.poll(200, TimeUnit.MILLISECONDS));

		// Bruno's message, 8 km away, appears with sender, time and distance.
		other.send("{\"senderId\":\"bruno\",\"sender\":\"Bruno\",\"message\":\"Felt it here\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[10.1,45.0,0]}}");
		// The second client receives its own message back with a time field, and that time is what
		// the row's time text must match.
		final long time = received.poll(5, TimeUnit.SECONDS).get("time").getAsLong();
		device.run(500);
		final View row = row(activity, "Felt it here");
		// The icon shows the sender's first letter padded with a space on each side.
		assertEquals(" B ", ((TextView) row.findViewById(R.id.iconTextView)).getText().toString());
		// The expected text is built with the app's own list format, so the check holds whatever
		// format is configured.
		assertEquals(DateManager.getDdMmmFromDate(activity.getApp().getListTimeFormat(), time), ((TextView) row.findViewById(R.id.timeTextView)).getText().toString());
		final String distance = ((TextView) row.findViewById(R.id.distanceTextView)).getText().toString();
		// GeoJSON coordinates are longitude, latitude. At latitude 45, 0.1 degrees of longitude is
		// about 111.3 km × cos 45° × 0.1 ≈ 7.87 km, the distance from the position set earlier.
		assertTrue(distance, distance.startsWith("7.87 km"));
		row.findViewById(R.id.iconTextView).performClick();
		// Clicking the icon shows the full sender name as a toast.
		assertEquals("Bruno", ShadowToast.getTextOfLatestToast());

		// Within 50 km a message from Tokyo is hidden; global shows it.
		chooseDistance(activity, device, 50);
		assertEquals("Users within 50 km", activity.getSupportActionBar().getSubtitle().toString());
		other.send("{\"senderId\":\"kenji\",\"sender\":\"Kenji\",\"message\":\"From Tokyo\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[139.7,35.7,0]}}");
		// Drains the echo so later polls see only new traffic.
		received.poll(5, TimeUnit.SECONDS);
		device.run(500);
		assertNull(row(activity, "From Tokyo"));
		// A distance of 0 removes the limit and is shown as Global.
		chooseDistance(activity, device, 0);
		assertEquals("Global", activity.getSupportActionBar().getSubtitle().toString());
		other.send("{\"senderId\":\"kenji\",\"sender\":\"Kenji\",\"message\":\"Again from Tokyo\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[139.7,35.7,0]}}");
		received.poll(5, TimeUnit.SECONDS);
		device.run(500);
		assertNotNull(row(activity, "Again from Tokyo"));
		// Messages listed before the filter changed are still shown.
		assertNotNull(row(activity, "Hello from Ana"));

		// A lost connection is reported.
		other.cancel();
		// Stopping the servers after cancelling the other client cuts the activity's own
		// connection.
		StandInServers.stop();
		device.run(1000);
		final View snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
		assertEquals("Connection error", ((TextView) snackbar).getText().toString());

		// After the process is gone, the chat comes back from its saved state.
		final Bundle saved = new Bundle();
		// Writing the bundle to a parcel and reading it back copies it the way the system does
		// between processes, so only parcelable state survives.
		screen.saveInstanceState(saved);
		final Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		// Rewinds to the start, or readBundle would read from the end of the written data.
		parcel.setDataPosition(0);
		final Device restarted = new Device();
		final ChatActivity restored = Robolectric.buildActivity(ChatActivity.class).setup(parcel.readBundle(ChatActivity.class.getClassLoader())).get();
		restarted.run(500);
		// The Global choice made before saving comes back from the bundle.
		assertEquals("Global", restored.getSupportActionBar().getSubtitle().toString());
	}

	/**
	 * Sets the input text and taps send, as a user would.
	 */
	private static void type(ChatActivity activity, String text) {
		((TextView) activity.findViewById(R.id.inputEditText)).setText(text);
		activity.findViewById(R.id.sendImageButton).performClick();
	}

	/**
	 * setProgress does not call onStopTrackingTouch, so the test calls it directly to hand the
	 * chosen value on, then closes the dialog.
	 */
	private static void chooseDistance(ChatActivity activity, Device device, int km) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.action_distance);
		device.run(100);
		final SeekBar seekBar = ShadowDialog.getLatestDialog().findViewById(R.id.seekBarView);
		seekBar.setProgress(km);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		ShadowDialog.getLatestDialog().dismiss();
		device.run(500);
	}

	/**
	 * Only rows currently laid out as children are searched, so a message scrolled out of view
	 * counts as missing.
	 */
	private static View row(ChatActivity activity, String message) {
		final RecyclerView list = activity.findViewById(R.id.recycleView);
		for (int i = 0; i < list.getChildCount(); i++) {
			final TextView content = list.getChildAt(i).findViewById(R.id.contentTextView);
			// Rows lacking a contentTextView are skipped.
			if (content != null && content.getText().toString().equals(message)) return list.getChildAt(i);
		}
		return null;
	}
}
