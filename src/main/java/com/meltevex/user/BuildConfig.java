package com.meltevex.user;

public final class BuildConfig {

  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "com.meltevex.user";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 43;

  public static final String VERSION_NAME = "1.1.2";

  public static final String DEV_LOGIN_KEY = "";

  public static final String BACKEND_URL = "https://api-server.example/";

  public static final String VERSI_URL = "https://update-server.example/api/versi/zxpajak";
}
