package com.seltarex.lettersforfriends;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.seltarex.lettersforfriends";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "de";
  public final static int VERSION_CODE = 11;
  public final static String VERSION_NAME = "1.6.2";
}
