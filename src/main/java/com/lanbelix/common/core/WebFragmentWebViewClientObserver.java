package com.lanbelix.common.core;

/**
 * Callbacks for the start, completion and failure of the client.
 */
public interface WebFragmentWebViewClientObserver {

  void onClientStarted();

  void onClientCompleted();

  void onClientFailed();
}
