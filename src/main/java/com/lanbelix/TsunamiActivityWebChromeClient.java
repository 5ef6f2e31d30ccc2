/*
 * Forwards WebView loading progress to an observer. The default WebChromeClient handling runs
 * first, then the observer gets the new progress value, which Android reports from 0 to 100.
 */
package com.lanbelix;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class TsunamiActivityWebChromeClient extends WebChromeClient {
    protected final TsunamiActivityWebChromeClientObserver tsunamiActivity;

    public TsunamiActivityWebChromeClient(TsunamiActivityWebChromeClientObserver tsunamiActivity) {
        this.tsunamiActivity = tsunamiActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        tsunamiActivity.onClientProgressChanged(newProgress);
    }

}
