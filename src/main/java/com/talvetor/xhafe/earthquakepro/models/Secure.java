/*
 * Holds two string constants and returns the device's Android ID from the system secure settings.
 */
package com.talvetor.xhafe.earthquakepro.models;

import android.content.Context;
import android.provider.Settings;

public class Secure {
    public static final String SERVER_SECRET = "SERVER_SECRET_PLACEHOLDER";
    public static final String WS_SERVER_SECRET = "WS_SERVER_SECRET_PLACEHOLDER";

    /**
     * Reads ANDROID_ID through the given context's content resolver.
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
