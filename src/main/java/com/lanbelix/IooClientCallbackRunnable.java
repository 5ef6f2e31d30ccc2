/*
 * Response handler given to IooClientCallback; onExecute may throw IOException while reading.
 */
package com.lanbelix;

import java.io.IOException;

import okhttp3.Response;

public abstract class IooClientCallbackRunnable {

    public abstract void onExecute(Response response) throws IOException;

}
