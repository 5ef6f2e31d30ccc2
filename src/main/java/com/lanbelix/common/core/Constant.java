/*
 * Shared constants: service hosts, identifiers, intent keys and actions, a placeholder text and a
 * numeric limit.
 */
package com.lanbelix.common.core;

public abstract class Constant {
    public static final String HOST_PLAY_STORE = "https://play.google.com";
    public static final String HOST_WEBAPP = "https://earthquake.terra.example";
    public static final String HOST_IOO_API = "https://api.terra.example";
    public static final String HOST_WEBSITE = "https://terra.example";
    public static final String CONTACT_ADDRESS = "contact@terra.example";
    public static final String APPLICATION_ID = "com.example.earthquakepro";
    public static final String ATTRIBUTE_NOT_AVAILABLE = "N/A";
    /**
     * AppFragmentContext, AppServiceMessage and AppServiceResult all store themselves under this
     * single extras key, so one bundle or intent carries at most one such object.
     */
    public static final String INTENT_KEY = "com.example.earthquakepro.INTENT_KEY";
    public static final String INTENT_THEME_UPDATE = "com.example.earthquake.INTENT_THEME_UPDATE";
    public static final String ACTION_EARTHQUAKE = "com.example.earthquake.ACTION_OPEN_EARTHQUAKE";
    public static final String ACTION_TSUNAMI = "com.example.earthquake.ACTION_OPEN_ALERT";

    public static final int PREALLOCATION_LIMIT = 10000;
}
