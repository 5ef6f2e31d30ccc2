package com.lanbelix.common.core;

/**
 * <p>
 * An interface to imply that the inheritor will execute a runnable
 * on the UI thread.
 */
public interface UiThreadExecutable {
    /**
     * Implementors must run r on the UI thread rather than on the caller's thread.
     */
    void runOnUiThread(Runnable r);
}
