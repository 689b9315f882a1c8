/*
 * Compile-time constants: a debug flag, an SDK package name and a build-type label.
 */
package app.wechat;

public final class WechatConfig {
    public static final boolean DEBUG = false;
    public static final String SDK_PACKAGE = "com.calralix.sdks.wechat";
    public static final String BUILD_TYPE = "release";
}
