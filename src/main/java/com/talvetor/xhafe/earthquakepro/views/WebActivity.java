/*
 * Shows a web page in a WebView, taking the address from the INTENT_LINK extra or from the intent
 * data. The toolbar title shows the loading state, failure or page title, and a progress bar
 * follows the load. The menu can open an info screen or share the current address. The share item
 * is made visible only once both an address and the menu exist; it is checked from
 * onCreateOptionsMenu and from each page start because either can happen first. The back key walks
 * the WebView history before closing, and onNewIntent loads a new link when the activity is
 * reused.
 */
package com.talvetor.xhafe.earthquakepro.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.talvetor.xhafe.earthquakepro.R;
import com.talvetor.xhafe.earthquakepro.controllers.SharedPreferenceManager;
import com.talvetor.xhafe.earthquakepro.models.ResourceManager;
import com.google.android.material.appbar.MaterialToolbar;

public class WebActivity extends AppCompatActivity {
    /**
     * Key of the string extra that holds the address to open.
     */
    public static final String INTENT_LINK = "message";
    /**
     * MIME type of the share intent.
     */
    public static final String TEXT_FORMAT = "text/plain";
    /**
     * The last address requested through an intent. Sharing falls back to it when the WebView has
     * no URL.
     */
    private String URL;
    /**
     * Kept from onCreateOptionsMenu so checkOptionsMenu can reach the share item. It is null until
     * the menu exists.
     */
    private Menu mMenu;
    private MaterialToolbar toolbar;
    private WebView webView;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only a non-null link replaces the address, so an intent without one leaves the current
        // page alone.
        if (intent.getExtras() != null && intent.getExtras().getString(INTENT_LINK) != null) {
            URL = intent.getExtras().getString(INTENT_LINK);

            if (URL != null && webView != null)
                webView.loadUrl(URL);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView to affect the inflated layout.
        if (SharedPreferenceManager.getInstance(this).isNightModeEnabled())
            setTheme(R.style.ThemeBaseDark);

        setContentView(R.layout.activity_report);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(ResourceManager.getAttributeDrawable(this, R.attr.icActionClose));
        }

        ProgressBar mProgressBar = findViewById(R.id.progressBar);

        webView = findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress arrives in the 0–100 range that the bar displays.
                mProgressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                toolbar.setTitle(R.string.loading);
                setSupportActionBar(toolbar);
                mProgressBar.setVisibility(View.VISIBLE);
                // Does nothing if the menu has not been created yet. onCreateOptionsMenu repeats
                // the check.
                checkOptionsMenu();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The view is made visible on error as well as on finish, so a failed load still
                // shows its content.
                webView.setVisibility(View.VISIBLE);
                toolbar.setTitle(R.string.update_failed);
                setSupportActionBar(toolbar);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
                // The title comes from the loaded page once loading completes.
                toolbar.setTitle(webView.getTitle());
                setSupportActionBar(toolbar);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        Intent intent = getIntent();
        // If the intent carries any extras, the link extra is used even when it is absent. The
        // data URI is read only when there are no extras at all.
        if (intent.getExtras() != null) {
            URL = intent.getExtras().getString(INTENT_LINK);
        } else {
            URL = getIntent().getDataString();
        }

        // Nothing loads when neither source gives an address.
        if (URL != null)
            webView.loadUrl(URL);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_changes, menu);
        mMenu = menu;
        // The menu may be created after a page has already started, so the share check runs here
        // too.
        checkOptionsMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.action_info) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (itemId == R.id.action_share) {
            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType(TEXT_FORMAT);
            // The WebView's current URL is preferred, so sharing reflects links followed after the
            // first load.
            String currentUrl = webView.getUrl();
            shareIntent.putExtra(Intent.EXTRA_TEXT, currentUrl != null ? currentUrl : URL);
            startActivity(Intent.createChooser(shareIntent, this.getString(R.string.select_service_)));
        }

        // Returns true for every item, so the superclass never handles a selection.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After following two links, back goes back twice inside the page history before the
        // activity closes. The event is consumed in both cases.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only ever turns the share item on, and only when both the address and the menu exist.
     */
    private void checkOptionsMenu() {
        if (URL != null && mMenu != null) {
            MenuItem shareItem = mMenu.findItem(R.id.action_share);
            shareItem.setVisible(true);
        }
    }
}
