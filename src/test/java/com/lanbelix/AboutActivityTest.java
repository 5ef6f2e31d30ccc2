/*
 * Builds the about screen under Robolectric and walks its menu: the version label, the store link,
 * the policy and credits pages opened in WebResourceActivity, back navigation inside a page, and
 * the feedback mail chooser. Each menu click is followed by reading the next started intent, so
 * clicks and reads must stay paired, or a later read picks up the wrong intent.
 */
package com.lanbelix;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutActivityTest {

	@Test
	public void showsTheVersionTheStoreThePagesAndTheFeedbackMail() throws Exception {
		new Device();
		// setup takes the activity through create, start, resume and visible, so its views and
		// menu exist before they are read.
		final AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1 (1.0)", ((TextView) activity.findViewById(R.id.versionTextView)).getText().toString());

		shadowOf(activity).clickMenuItem(R.id.action_open_in_new);
		final Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.talvetor.xhafe.earthquakepro", store.getDataString());

		final WebResourceActivity policy = open(activity, R.id.action_policy);
		final WebView policyView = policy.findViewById(R.id.webView);
		assertEquals("https://docs-host.example/earthquake-pro-policy.html", shadowOf(policyView).getLastLoadedUrl());
		// The page engine records the loaded page and a link followed from it.
		shadowOf(policyView).pushEntryToHistory("https://docs-host.example/earthquake-pro-policy.html");
		shadowOf(policyView).pushEntryToHistory("https://docs-host.example/earthquake-pro-terms.html");
		// The first back press returns to the earlier history entry rather than closing the page.
		policy.onBackPressed();
		assertEquals("https://docs-host.example/earthquake-pro-policy.html", policyView.getUrl());
		assertFalse(policy.isFinishing());
		// With the history back at its first entry, a second press finishes the activity.
		policy.onBackPressed();
		assertTrue(policy.isFinishing());

		final WebView credits = open(activity, R.id.action_credits).findViewById(R.id.webView);
		assertEquals("https://docs-host.example/earthquake-pro-credits.html", shadowOf(credits).getLastLoadedUrl());

		shadowOf(activity).clickMenuItem(R.id.action_feedback);
		final Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent travels wrapped inside the chooser as its EXTRA_INTENT extra.
		final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject reuses the same version string checked on the label at the start.
		assertEquals("Feedback version: 1 (1.0)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/**
	 * Robolectric only records a started intent without launching it, so this helper clicks the
	 * item and then builds a real WebResourceActivity from that intent.
	 */
	private static WebResourceActivity open(AboutActivity activity, int item) {
		shadowOf(activity).clickMenuItem(item);
		return Robolectric.buildActivity(WebResourceActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}
}
