package com.pelnevel.solitaire;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.pelnevel.solitaire";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "_google";
    public static final int VERSION_CODE = 115;
    public static final String VERSION_NAME = "1.0.0.1";
    public static final int CI_ENVIRONMENT = 5;
	public static final boolean CI_DEBUG = Boolean.parseBoolean("false");
}
