package com.jalnolio.gp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalnolio.gp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "apkapi_gp";
  public static final int VERSION_CODE = 23112400;
  public static final String VERSION_NAME = "1.0.8";
  public static final String BASE_SERVER_URL = "http://api.example";
}
