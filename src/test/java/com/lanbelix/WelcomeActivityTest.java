/*
 * Robolectric test that walks WelcomeActivity's two pages through its toolbar menu: the policy
 * page first, then the network list, back and forward again, and finally Done. It checks each
 * page's title and menu items. It also checks that a network ticked on the list is kept in
 * preferences once Done is pressed, and that Done starts the earthquake list and finishes the
 * welcome screen.
 */
package com.lanbelix;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeActivityTest {

	@Test
	public void showsThePolicyThenTheNetworksAndDoneOpensTheList() throws Exception {
		new Device();
		final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Runs the main looper's pending work so the first page is in place before its toolbar is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		final Toolbar toolbar = activity.findViewById(R.id.toolbar);
		// This same Menu is read after every page change, so each page's changes to it show
		// through here.
		final Menu menu = toolbar.getMenu();

		assertPolicyPage(activity, toolbar);

		select(activity, R.id.action_next_or_done);
		assertEquals("Networks", toolbar.getTitle().toString());
		assertTrue(menu.findItem(R.id.action_previous).isVisible());
		assertEquals("Done", menu.findItem(R.id.action_next_or_done).getTitle().toString());
		assertNull(activity.findViewById(R.id.webView));
		final RecyclerView networks = activity.findViewById(R.id.recycleView);
		// Five networks are listed; the first, INGV, is the one ticked below.
		assertEquals(5, networks.getAdapter().getItemCount());
		assertEquals("National Institute of Geophysics and Volcanology in Italy (INGV)", ((TextView) networks.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());
		// Ticking it selects INGV, the only network found in preferences at the end.
		networks.getChildAt(0).findViewById(R.id.isActiveCheckBox).performClick();

		select(activity, R.id.action_previous);
		// Going back brings back the policy page with its web view.
		assertPolicyPage(activity, toolbar);

		select(activity, R.id.action_next_or_done);
		// This press only moves on to the networks page, so no activity is started yet.
		assertNull(shadowOf(activity).getNextStartedActivity());
		select(activity, R.id.action_next_or_done);
		// Done on the networks page starts the list and finishes the welcome screen.
		final Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(EarthquakeListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The chosen network is kept, and the first session is counted, so the next start goes
		// straight to the list.
		assertEquals(Set.of("INGV"), PreferenceManager.getDefaultSharedPreferences(activity).getStringSet("providerskey", null));
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("SESSIONSCOUNTV2", -1));
	}

	private static void select(WelcomeActivity activity, int item) {
		// Acts as a toolbar menu selection; the idle lets the page change run before the caller's
		// asserts.
		shadowOf(activity).clickMenuItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertPolicyPage(WelcomeActivity activity, Toolbar toolbar) {
		assertEquals("Terms and policy", toolbar.getTitle().toString());
		assertFalse(toolbar.getMenu().findItem(R.id.action_previous).isVisible());
		assertEquals("Accept", toolbar.getMenu().findItem(R.id.action_next_or_done).getTitle().toString());
		final WebView policy = activity.findViewById(R.id.webView);
		assertNotNull(policy);
		assertEquals("https://docs-host.example/earthquake-pro-policy.html", shadowOf(policy).getLastLoadedUrl());
	}
}
