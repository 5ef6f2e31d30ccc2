/*
 * Fragment that shows one web page whose address comes from the WebModel in its
 * WebFragmentContext. Its two client objects report page start, progress, failure and completion
 * back through the observer interfaces, and the fragment mirrors them on a progress bar. Back
 * navigation is exposed as canGoBack and onBackPressed for the host to call.
 */
package com.lanbelix.common.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import com.lanbelix.common.R;
import com.lanbelix.common.core.AppFragment;

public final class WebFragment extends AppFragment implements WebFragmentWebViewClientObserver, WebFragmentWebChromeClientObserver {
    private WebView webView;
    private ContentLoadingProgressBar contentLoadingProgressBar;

    /**
     * Stores the context in the arguments bundle, from which getAppFragmentContext reads it back.
     */
    public static WebFragment newInstance(WebFragmentContext appWebFragmentContext) {
        WebFragment webFragment = new WebFragment();
        Bundle bundle = appWebFragmentContext.toBundle();
        webFragment.setArguments(bundle);
        return webFragment;
    }

    @NonNull
    @Override
    public WebFragmentContext getAppFragmentContext() {
        return (WebFragmentContext) super.getAppFragmentContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        contentLoadingProgressBar = view.findViewById(R.id.progressBarView);
        webView = view.findViewById(R.id.webView);
        // Passing true also removes cached disk files, not just memory, so each new view fetches
        // the page again.
        webView.clearCache(true);
        WebChromeClient webChromeClient = new WebFragmentWebChromeClient(this);
        webView.setWebChromeClient(webChromeClient);
        WebViewClient webViewClient = new WebFragmentWebViewClient(this);
        webView.setWebViewClient(webViewClient);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebFragmentContext appWebFragmentContext = getAppFragmentContext();
        WebModel webModel = appWebFragmentContext.getWebModel();
        // Loading starts here, after both clients were attached in onCreateView, so the first page
        // start already reaches onClientStarted.
        webView.loadUrl(webModel.getUrl());
    }

    @Override
    public void onClientProgressChanged(int newProgress) {
        contentLoadingProgressBar.setProgress(newProgress);
    }

    @Override
    public void onClientStarted() {
        contentLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClientFailed() {
        contentLoadingProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClientCompleted() {
        contentLoadingProgressBar.setVisibility(View.GONE);
    }

    public void onBackPressed() {
        webView.goBack();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }
}
