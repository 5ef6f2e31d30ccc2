package com.lanbelix.common.core;

/**
 * newProgress runs from 0 to 100.
 */
public interface WebFragmentWebChromeClientObserver {
    void onClientProgressChanged(int newProgress);
}
