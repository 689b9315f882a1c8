/*
 * Stand-in for the TapTap SDK 3 bootstrap (not served by any registry): it keeps the configuration
 * and logs the preferred language; TDSUser signs in only after init.
 */
package com.tapsdk.bootstrap;

import android.content.Context;
import android.util.Log;

import com.tds.common.entities.TapConfig;

public class TapBootstrap {
    private static final String TAG = "TapBootstrap";
    private static TapConfig config = null;

    public static void init(Context context, TapConfig tapConfig) {
        config = tapConfig;
        Log.i(TAG, "init clientId=" + tapConfig.clientId + " server=" + tapConfig.serverUrl);
    }

    public static TapConfig getConfig() {
        return config;
    }

    public static void setPreferredLanguage(int language) {
        Log.i(TAG, "preferred language " + language);
    }
}
