/*
 * WebView client that forwards page start, load errors and page finish to the owning WebFragment
 * so it can show or hide its progress bar. Errors and finishes both hide the bar, so either ending
 * leaves it hidden.
 */
package com.lanbelix.common.web;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class WebFragmentWebViewClient extends WebViewClient {
    private final WebFragment webFragment;

    public WebFragmentWebViewClient(WebFragment webFragment) {
        this.webFragment = webFragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webFragment.onClientStarted();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        webFragment.onClientFailed();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webFragment.onClientCompleted();
    }
}
