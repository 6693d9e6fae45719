package com.telbevan.smarthome;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.luminousindia.ShineLED";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "innotech_luminous";
  public static final int VERSION_CODE = 1802091207;
  public static final String VERSION_NAME = "1.6.288";
}
