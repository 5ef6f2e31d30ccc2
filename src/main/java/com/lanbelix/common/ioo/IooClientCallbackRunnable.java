/*
 * Receives an OkHttp response to process; implementations may throw IOException.
 */
package com.lanbelix.common.ioo;

import java.io.IOException;

import okhttp3.Response;

public abstract class IooClientCallbackRunnable {

  public abstract void onExecute(Response response) throws IOException;
}
