/*
 * Thread whose run calls onPreExecute, onExecute and onPostExecute in that order, all on the new
 * thread.
 */
package com.lanbelix.common.core;

public abstract class AppTask extends Thread {

    @Override
    public void run() {
        // Does nothing, because AppTask gives Thread no Runnable.
        super.run();
        // Pre
        onPreExecute();
        // Exe
        onExecute();
        // Post
        onPostExecute();
    }

    public abstract void onPreExecute();

    public abstract void onExecute();

    public abstract void onPostExecute();
}
