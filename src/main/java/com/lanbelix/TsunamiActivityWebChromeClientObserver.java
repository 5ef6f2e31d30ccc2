/*
 * Receives page-load progress values forwarded by TsunamiActivityWebChromeClient.
 */
package com.lanbelix;

public interface TsunamiActivityWebChromeClientObserver {

    void onClientProgressChanged(int progress);

}
