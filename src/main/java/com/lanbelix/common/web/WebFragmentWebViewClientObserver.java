/*
 * Observer notified when a web view client starts, completes or fails.
 */
package com.lanbelix.common.web;

public interface WebFragmentWebViewClientObserver {

  void onClientStarted();

  void onClientCompleted();

  void onClientFailed();
}
