package com.lanbelix;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.talvetor.xhafe.earthquakepro";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 1699266680;
    public static final String VERSION_NAME = "2023.11";
}
