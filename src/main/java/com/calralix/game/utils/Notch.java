/*
 * Reports whether the screen has a notch. From Android 9 it asks the window's display cutout, and
 * before that it runs a check chosen by the manufacturer string. A failure in those reflective
 * checks is logged and counts as no notch, as does an unmatched manufacturer.
 */
package com.calralix.game.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.lang.reflect.Method;

/**
 * Whether the screen has a notch (a display cutout), so the game keeps its top bar clear of it.
 */
public class Notch {
    private static String TAG = "Notch";

    public static boolean hasNotchInMainAndroidPhone(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getRootWindowInsets is null until the decor view is attached, so a call made that
            // early returns false.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            return cutout != null && !cutout.getBoundingRects().isEmpty();
        }
        // Before Android 9 each maker reports its own notch.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        try {
            if (maker.contains("huawei")) {
                Class<?> cls = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                // invoke is given cls as its target, which a static method ignores.
                return (Boolean) cls.getMethod("hasNotchInScreen").invoke(cls);
            } else if (maker.contains("xiaomi")) {
                Class<?> cls = Class.forName("android.os.SystemProperties");
                Method get = cls.getMethod("getInt", String.class, int.class);
                return (Integer) get.invoke(cls, "ro.miui.notch", 0) == 1;
            } else if (maker.contains("oppo")) {
                return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            } else if (maker.contains("vivo")) {
                Class<?> cls = activity.getClassLoader().loadClass("android.util.FtFeature");
                // 0x20: the notch feature
                return (Boolean) cls.getMethod("isFeatureSupport", int.class).invoke(cls, 0x20);
            }
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
        return false;
    }
}
