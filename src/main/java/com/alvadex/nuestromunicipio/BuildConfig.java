package com.alvadex.nuestromunicipio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.alvadex.nuestromunicipio";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.0.17";
    public static final int VERSION_CODE = 10017;
}
