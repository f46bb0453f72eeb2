package com.braletor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean RC = false;
  public static final String APPLICATION_ID = "com.mhdt.banma";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "guanghuiDatanggameJavanative";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.4";
  public static final String VENDOR = "jz";
  public static final String CLASS_NAME = "WXEntryActivity";
  public static final String CLASS_PATH = "com.mhdt.banma.wxapi";
  public static final String SUPER_CLASS_NAME = "";
  public static final String SUPER_CLASS_PATH = "";
  public static final String FLAVOR_game = "datanggame";
  public static final String FLAVOR_channel = "guanghui";
  public static final String FLAVOR_gametype = "javanative";
}
