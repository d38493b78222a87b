package com.zenretro.gplay.punishing.grayraven.tw;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenretro.gplay.punishing.grayraven.tw";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1772093609;
  public static final String VERSION_NAME = "4.3.0.1772093609";
}
