/*
 * Stand-in for the TapAd SDK's manager (not served by any registry): it makes loaders, asks for
 * nothing, and takes player actions without sending them anywhere.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.util.Log;

public class TapAdManager {
    private static final TapAdManager INSTANCE = new TapAdManager();

    public static TapAdManager get() {
        return INSTANCE;
    }

    public void requestPermissionIfNecessary(Activity activity) {
        // the game asks for the ad SDK's permissions itself (PreloadTask)
    }

    public TapAdNative createAdNative(Activity activity) {
        return new TapAdNative();
    }

    public void uploadUserAction(UserAction[] actions, Callback callback) {
        Log.i("TapAdManager", "user actions: " + actions.length);
        callback.onSuccess();
    }
}
