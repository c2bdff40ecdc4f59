package jp.selvedex.mbg.avh.caravassist;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.selvedex.mbg.avh.caravassist";
  public static final String BUILD_TYPE = "unSigned";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "2.0.1";
}
