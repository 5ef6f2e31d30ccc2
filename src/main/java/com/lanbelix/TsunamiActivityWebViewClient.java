/*
 * Turns WebView page events into three observer calls: start, failure and finish. The start and
 * error hooks run the default WebViewClient behaviour before notifying the observer.
 */
package com.lanbelix;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TsunamiActivityWebViewClient extends WebViewClient {
    protected final TsunamiActivityWebViewClientObserver tsunamiActivity;

    public TsunamiActivityWebViewClient(TsunamiActivityWebViewClientObserver tsunamiActivity) {
        this.tsunamiActivity = tsunamiActivity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        tsunamiActivity.onClientStarted();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        tsunamiActivity.onClientFailed();
    }

    /**
     * Unlike the other two hooks, this one skips the superclass call and only notifies the
     * observer.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        tsunamiActivity.onClientCompleted();
    }
}
