package com.zenvavan.modulescan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenvavan.modulescan";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 319;
  public static final String VERSION_NAME = "3.0.19";
}
