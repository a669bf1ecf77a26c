/*
 * Generated at build time by templating-maven-plugin from
 * src/main/java-templates/com/jalnoto/bsochill/BuildConfig.java (Gradle's BuildConfig stand-in).
 */
package com.jalnoto.bsochill;

public final class BuildConfig {
  public static final boolean DEBUG = ${android.debug};
  public static final String APPLICATION_ID = "${app.package}";
  public static final String BUILD_TYPE = "${android.buildType}";
  public static final String FLAVOR = "${android.flavor}";
  public static final int VERSION_CODE = ${android.versionCode};
  public static final String VERSION_NAME = "${android.versionName}";

  private BuildConfig() {}
}
