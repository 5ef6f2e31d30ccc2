/*
 * Drives CommentActivity through the whole app under Robolectric. Each test gets a fresh Device
 * and one chosen network, then goes from the earthquake list through the map to the comments
 * screen, and acts as the user there. Comments by another user come from the backend helper, which
 * calls the same servers with its own API key. Device.run moves the main looper and wall-clock
 * time forward together, so every user action is followed by a run before the list is read. Each
 * screen opened through show is recorded, so closeScreens can tear it down after the test.
 */
package com.lanbelix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentActivityTest {

	/**
	 * Controllers in the order their screens opened; closeScreens walks the list backwards, so the
	 * newest screen is destroyed first.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	/**
	 * Recreated for every test; every wait in these tests goes through its run.
	 */
	private Device device;

	@Before
	public void setUp() throws Exception {
		// Called before every test; the servers are stopped only once, after the whole class.
		StandInServers.start();
		device = new Device();
		// commit writes synchronously, so this single network is chosen before the first activity
		// is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putStringSet("providerskey", Set.of("GeoNet")).commit();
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
	public void threadListsPageByPagePostsAndRepliesInTheReplyThread() throws Exception {
		// Twelve comments by another user, two more than the first page holds. The first load
		// shows 10 rows, newest first, and reaching the tenth row loads the remaining 2.
		for (int i = 1; i <= 12; i++) backend("POST", "/v1/earthquakes/2024p441873/comments", "{\"userId\":\"another-user\",\"comment\":\"Comment " + i + "\"}");
		final CommentActivity comments = openComments("20 Km North-west Of Taupo");
		RecyclerView list = comments.findViewById(R.id.recycleView);
		assertEquals(10, list.getAdapter().getItemCount());
		assertEquals("Comment 12", rows(list).get(0));
		// Scrolling to the last loaded row asks for the next page; the run gives that page time to
		// arrive.
		list.scrollToPosition(9);
		device.run(1000);
		assertEquals(12, list.getAdapter().getItemCount());

		// An own comment goes to the top, and only that row shows the self icon.
		send(comments, "Felt it in Taupo");
		assertEquals(List.of("Felt it in Taupo", "Comment 12"), rows(list).subList(0, 2));
		assertEquals(View.VISIBLE, row(list, "Felt it in Taupo").findViewById(R.id.selfIconLayout).getVisibility());
		assertEquals(View.GONE, row(list, "Comment 12").findViewById(R.id.selfIconLayout).getVisibility());

		// The forward icon opens the reply thread of Comment 12, which starts empty; the reply
		// posted there becomes its only row.
		row(list, "Comment 12").findViewById(R.id.forwardImageView).performClick();
		device.run(1000);
		// The list is looked up again after each screen change, so the assertions read the view
		// that holds this id at that moment.
		final RecyclerView thread = comments.findViewById(R.id.recycleView);
		assertEquals(List.of(), rows(thread));
		send(comments, "Me too");
		assertEquals(List.of("Me too"), rows(thread));

		// Home leaves the thread for the top-level list, which still holds both earlier comments.
		shadowOf(comments).clickMenuItem(android.R.id.home);
		device.run(500);
		list = comments.findViewById(R.id.recycleView);
		assertEquals(List.of("Felt it in Taupo", "Comment 12"), rows(list).subList(0, 2));
		// The refresh reloads the list, and Comment 12 now reports the one reply posted in its
		// thread.
		swipeDown(comments);
		device.run(1000);
		list = comments.findViewById(R.id.recycleView);
		assertEquals("1", ((TextView) row(list, "Comment 12").findViewById(R.id.repliesTextView)).getText().toString());
	}

	@Test
	public void ownCommentCanBeEditedAndDeletedAnothersOnlyRepliedToAndEmptyIsNotSent() throws Exception {
		// One comment by another user exists before the screen opens.
		backend("POST", "/v1/earthquakes/2024p441702/comments", "{\"userId\":\"another-user\",\"comment\":\"Strong shake here\"}");
		final CommentActivity comments = openComments("25 Km South-east Of Seddon");
		final RecyclerView list = comments.findViewById(R.id.recycleView);
		// An empty text posts nothing, so the list still holds only the other user's comment.
		send(comments, "");
		assertEquals(List.of("Strong shake here"), rows(list));
		send(comments, "Felt it");
		assertEquals(List.of("Felt it", "Strong shake here"), rows(list));

		// Another user's comment offers only Reply. The dialog is cancelled so that the next
		// long-press opens a new one.
		assertEquals(List.of("Reply"), longPress(row(list, "Strong shake here")));
		ShadowDialog.getLatestDialog().cancel();
		// An own comment adds Edit and Delete. Position 1, Edit, puts its text back in the input,
		// and sending then replaces the comment in place.
		assertEquals(List.of("Reply", "Edit", "Delete"), longPress(row(list, "Felt it")));
		choose(1);
		assertEquals("Felt it", ((EditText) comments.findViewById(R.id.inputEditText)).getText().toString());
		send(comments, "Felt it strongly");
		assertEquals(List.of("Felt it strongly", "Strong shake here"), rows(list));

		// Position 2 is Delete, which asks for confirmation before the comment goes.
		longPress(row(list, "Felt it strongly"));
		choose(2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		device.run(1000);
		assertEquals(List.of("Strong shake here"), rows(list));
		// The backend agrees: only the other user's comment is left.
		assertTrue(backend("GET", "/v1/earthquakes/2024p441702/comments", null).contains("\"count\":1"));
	}

	@Test
	public void aCommentPostedByAnotherClientOfTheChannelShowsUp() throws Exception {
		final CommentActivity comments = openComments("15 Km North-west Of Taupo");
		final RecyclerView list = comments.findViewById(R.id.recycleView);
		assertEquals(List.of(), rows(list));

		// Another client posts a comment, then sends a COMMENT message from another-user on this
		// earthquake's channel. The screen then offers a Show action, and clicking it loads the
		// new comment.
		backend("POST", "/v1/earthquakes/2024p441390/comments", "{\"userId\":\"another-user\",\"comment\":\"Strong shake here\"}");
		final okhttp3.Request request = new okhttp3.Request.Builder().url("wss://ws.example/v1/channels/2024p441390").header("X-API-Key", "another-client").build();
		new okhttp3.OkHttpClient().newWebSocket(request, new okhttp3.WebSocketListener() {
			@Override
			public void onOpen(okhttp3.WebSocket webSocket, okhttp3.Response response) {
				webSocket.send("{\"senderId\":\"another-user\",\"type\":\"COMMENT\"}");
			}
		});
		device.run(1000);
		find(comments.getWindow().getDecorView(), "Show").performClick();
		device.run(1000);
		assertEquals(List.of("Strong shake here"), rows(list));
	}

	/**
	 * setup creates, starts and resumes the activity, and its controller is kept for closeScreens.
	 */
	private <T extends Activity> T show(Class<T> type, Intent intent) {
		final ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/**
	 * Reaches the comments screen the way a user does. After the list has loaded, it clicks the
	 * row whose place matches and opens the map with the intent that click started. It then
	 * presses the comment button and checks that the button targets CommentActivity before
	 * building that screen from its intent.
	 */
	private CommentActivity openComments(String place) throws Exception {
		final EarthquakeListActivity list = show(EarthquakeListActivity.class, null);
		device.run(2000);
		final RecyclerView rows = list.findViewById(R.id.earthquakesRecycleView);
		for (int i = 0; i < rows.getChildCount(); i++) {
			final TextView row = rows.getChildAt(i).findViewById(R.id.locationTextView);
			if (row != null && row.getText().toString().equals(place)) rows.getChildAt(i).performClick();
		}
		final MapActivity map = show(MapActivity.class, shadowOf(list).getNextStartedActivity());
		device.run(1000);
		map.findViewById(R.id.commentButton).performClick();
		final Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
		final CommentActivity comments = show(CommentActivity.class, intent);
		device.run(1000);
		return comments;
	}

	/**
	 * Long-presses a comment and returns the actions its list offers.
	 */
	private static List<String> longPress(View row) {
		row.performLongClick();
		final ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		final List<String> items = new ArrayList<>();
		// Labels are read from the dialog's adapter, so they come in the order the dialog lists
		// them.
		for (int i = 0; i < actions.getAdapter().getCount(); i++) items.add(actions.getAdapter().getItem(i).toString());
		return items;
	}

	/**
	 * Clicks the action at the given position in the latest dialog's list, passing the position as
	 * its id as well. The main looper then runs, so the work the click posts is done before
	 * returning.
	 */
	private static void choose(int action) {
		final ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		actions.performItemClick(actions.getChildAt(action), action, action);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Pulls the thread down from its top. The layout then calls its refresh listener at the end of
	 * its spinner's animation, which runs only on frames that the screen draws (not under
	 * Robolectric), so that call is made here.
	 */
	private static void swipeDown(CommentActivity comments) throws Exception {
		final SwipeRefreshLayout layout = comments.findViewById(R.id.swipeRefreshLayout);
		final long time = SystemClock.uptimeMillis();
		// Ten moves of 40 px take the touch from y 10 to y 410 over 100 ms. The assertion checks
		// that this pull started the refresh.
		final float x = layout.getWidth() / 2.0f;
		layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 10; i++) layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE, x, 10 + 40 * i, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, x, 410, 0));
		assertTrue(layout.isRefreshing());
		// The listener is held in a private field of SwipeRefreshLayout, so it is read by
		// reflection.
		final Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	/**
	 * Depth-first search for the first TextView showing exactly this text. It returns null when
	 * none matches, and a caller's performClick then fails with a NullPointerException.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Types the text, presses send and runs for a second, so the request and the list update
	 * finish before the caller reads rows.
	 */
	private void send(CommentActivity comments, String text) throws Exception {
		((EditText) comments.findViewById(R.id.inputEditText)).setText(text);
		comments.findViewById(R.id.sendImageButton).performClick();
		device.run(1000);
	}

	/**
	 * Only rows currently attached to the RecyclerView are searched. A missing comment fails the
	 * test and lists the texts that are shown.
	 */
	private static View row(RecyclerView list, String comment) {
		for (int i = 0; i < list.getChildCount(); i++) {
			final TextView text = list.getChildAt(i).findViewById(R.id.commentTextView);
			if (text != null && text.getText().toString().equals(comment)) return list.getChildAt(i);
		}
		throw new AssertionError(comment + " not in " + rows(list));
	}

	/**
	 * Texts of the attached rows in display order; children without a comment text view are
	 * skipped.
	 */
	private static List<String> rows(RecyclerView list) {
		final List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			final TextView comment = list.getChildAt(i).findViewById(R.id.commentTextView);
			if (comment != null) rows.add(comment.getText().toString());
		}
		return rows;
	}

	/**
	 * Another client of the backend stand-in sends a request; returns the answer's body.
	 */
	private static String backend(String method, String path, String json) throws Exception {
		// A null json sends no body, as a GET needs.
		final okhttp3.RequestBody body = json == null ? null : okhttp3.RequestBody.create(json, okhttp3.MediaType.get("application/json"));
		// Uses its own OkHttpClient and the another-client API key.
		final okhttp3.Request request = new okhttp3.Request.Builder().url("https://ioo.example" + path).header("X-API-Key", "another-client").method(method, body).build();
		// try-with-resources closes the response once its body has been read.
		try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
			return response.body().string();
		}
	}
}
