/*
 * Receives page load progress values, which WebFragment writes straight into its progress bar.
 */
package com.lanbelix.common.web;

public interface WebFragmentWebChromeClientObserver {
    void onClientProgressChanged(int newProgress);
}
