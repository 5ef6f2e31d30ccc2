/*
 * Checks how LauncherActivity routes by the stored SESSIONSCOUNTV2 and how it updates that count.
 * A count of 0 leads to WelcomeActivity and stays 0, while a count of 1 leads to the list and
 * becomes 2. A count of 5 holds the user on a feedback dialog. Each test sets the count with
 * launch and reads where the activity went with next.
 */
package com.lanbelix;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	private SharedPreferences preferences;

	@Before
	public void setUp() throws Exception {
		// Only resets the app's singletons; these tests never call run.
		new Device();
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private LauncherActivity launch(int sessions) {
		preferences.edit().putInt("SESSIONSCOUNTV2", sessions).commit();
		return Robolectric.buildActivity(LauncherActivity.class).setup().get();
	}

	/**
	 * Class name of the latest activity started, or null when none was.
	 */
	private String next(LauncherActivity activity) {
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void routesBySessionCountAndCountsTheSession() {
		LauncherActivity activity = launch(0);
		assertEquals(WelcomeActivity.class.getName(), next(activity));
		assertEquals(0, preferences.getInt("SESSIONSCOUNTV2", -1));

		activity = launch(1);
		assertEquals(EarthquakeListActivity.class.getName(), next(activity));
		assertEquals(2, preferences.getInt("SESSIONSCOUNTV2", -1));
		// The launcher finishes itself once it has routed.
		assertTrue(activity.isFinishing());

		// The count stops at 6.
		launch(6);
		assertEquals(6, preferences.getInt("SESSIONSCOUNTV2", -1));
	}

	@Test
	public void fifthSessionAsksForFeedbackAndLaterDoesNotCount() {
		final LauncherActivity activity = launch(5);
		assertNull(next(activity));
		final androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// Declining feedback goes on to the list without counting this session, which leaves 5;
		// idle runs the work the click posted.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EarthquakeListActivity.class.getName(), next(activity));
		assertEquals(5, preferences.getInt("SESSIONSCOUNTV2", -1));
	}

	@Test
	public void feedbackOkOpensTheStorePageAfterTheList() {
		final LauncherActivity activity = launch(5);
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric hands back the newest start first: the store page, then the list under it.
		final Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.example.earthquakepro", store.getDataString());
		assertEquals(EarthquakeListActivity.class.getName(), next(activity));
		// Accepting counts the session, so the count reaches 6.
		assertEquals(6, preferences.getInt("SESSIONSCOUNTV2", -1));
	}
}
