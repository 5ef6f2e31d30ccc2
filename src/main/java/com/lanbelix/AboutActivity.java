/*
 * Runs the about screen. onCreate places the about fragment in the fragmentView container, and
 * onInitialiseView sets up the toolbar with an up arrow. Each options-menu item goes to a helper:
 * one opens an email chooser, one views a store page, and two start WebResourceActivity with a
 * FragmentFactory type code in the extras.
 */
package com.lanbelix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.appbar.MaterialToolbar;
import com.lanbelix.common.core.App;
import com.lanbelix.common.core.AppActivity;

import okhttp3.HttpUrl;

public final class AboutActivity extends AppActivity {
    @Override
    protected void onActivateNightMode() {
        // The base class handles the night-mode switch first, and the dark theme is applied after
        // it.
        super.onActivateNightMode();
        this.setTheme(R.style.ThemeBaseDark);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_with_fragment);

        // No context object is passed to the factory. The cast assumes TYPE_ABOUT yields an
        // AboutFragment; any other type would throw ClassCastException here.
        AboutFragment aboutFragment = (AboutFragment) FragmentFactory.create(FragmentFactory.TYPE_ABOUT, null);

        // replace discards whatever fragment already sits in fragmentView, and commitNow attaches
        // the new one synchronously, before onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentView, aboutFragment)
                .commitNow();
    }

    @Override
    protected void onInitialiseView(Bundle savedInstanceState) {
        super.onInitialiseView(savedInstanceState);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar was called just above, so getSupportActionBar returns that toolbar's
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_about, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        // Each matched item runs its helper, but control still reaches super below, so every item,
        // handled or not, returns super's result.
        if (itemId == android.R.id.home) {
            onBackItemSelected();
        } else if (itemId == R.id.action_open_in_new) {
            onOpenItemSelected();
        } else if (itemId == R.id.action_policy) {
            onWebItemSelected(FragmentFactory.TYPE_PRIVACY_POLICY);
        } else if (itemId == R.id.action_credits) {
            onWebItemSelected(FragmentFactory.TYPE_CREDITS);
        } else if (itemId == R.id.action_feedback) {
            onFeedbackItemSelected();
        }

        return super.onOptionsItemSelected(item);
    }

    private void onFeedbackItemSelected() {
        Log.d("AboutActivity", "onFeedbackItemSelected...");

        AppActivity appActivity = this;
        // The version goes into the subject line; a version of 1.2 gives "Feedback version: 1.2".
        final String appVersion = App.getAppVersion(appActivity);

        final String subject = String.format("Feedback version: %s", appVersion);
        final String title = appActivity.getString(R.string.choose_the_email_client);

        Intent intent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL takes an array of recipients, even when there is only one address.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The message/rfc822 MIME type limits the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, title));
    }

    private void onOpenItemSelected() {
        Log.d("AboutActivity", "onOpenItemSelected...");

        // The literal is a well-formed https URL, so HttpUrl.parse does not return null.
        // addQueryParameter percent-encodes the id value when the URL is built.
        HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(String.format("%s/store/apps/details", "https://play.google.com")).newBuilder();
        httpUrlBuilder.addQueryParameter("id", "com.talvetor.xhafe.earthquakepro");
        final String url = httpUrlBuilder.toString();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void onWebItemSelected(int type) {
        Log.d("AboutActivity", "onWebItemSelected...");

        final AppActivity appActivity = this;

        Bundle bundle = new Bundle();
        // The FragmentFactory type constant travels to WebResourceActivity under this fixed key.
        bundle.putInt("com.talvetor.xhafe.earthquakepro.INTENT_KEY", type);

        Intent intent = new Intent(appActivity, WebResourceActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
