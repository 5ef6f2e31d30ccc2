package com.lanbelix.common;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.lanbelix.common";
    public static final String IOO_WS_KEY = "YOUR_IOO_WS_KEY";
    public static final String IOO_API_KEY = "YOUR_IOO_API_KEY";
    public static final String IOO_URL = "https://service.example";
    public static final String BUILD_TYPE = "release";
}
