/*
 * Stand-in for the TapAd SDK's start (not served by any registry): it keeps the configuration,
 * and no ad loads before it ran.
 */
package com.tapsdk.tapad;

import android.content.Context;

public class TapAdSdk {
    private static TapAdConfig config = null;

    /**
     * context is ignored, unlike the SDK.
     */
    public static void init(Context context, TapAdConfig tapAdConfig) {
        config = tapAdConfig;
    }

    static TapAdConfig getConfig() {
        return config;
    }
}
