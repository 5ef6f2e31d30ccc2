/*
 * Relays WebView load progress to the owning WebFragment, which copies each value into its
 * progress bar; WebFragment builds a new one in each onCreateView and attaches it before loading
 * the URL.
 */
package com.lanbelix.common.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Forwards page load progress, from 0 to 100, to the fragment's progress bar.
 */
public final class WebFragmentWebChromeClient extends WebChromeClient {
    private final WebFragment webFragment;

    public WebFragmentWebChromeClient(WebFragment webFragment) {
        this.webFragment = webFragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        webFragment.onClientProgressChanged(newProgress);
    }
}
