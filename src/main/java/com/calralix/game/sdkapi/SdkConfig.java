/*
 * Compile-time build constants: debug off, a package name string, and the release build type.
 */
package com.calralix.game.sdkapi;

public final class SdkConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.calralix.game.sdkcommon";
    public static final String BUILD_TYPE = "release";
}
