package com.quanovik.gbr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String MPOWEB_MIN_VERSION = "0.4.3 (10)";
  public static final String TIME_STAMP_FORMAT = "yyyy-MM-dd HH:mm";
  public static final String BUILD_DATE = "2016-06-17 04:15";
}
