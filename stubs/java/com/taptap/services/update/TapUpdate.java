/*
 * Stand-in for the TapTap update service (not served by any registry): there is no store to ask,
 * so it finds no newer version and shows nothing.
 */
package com.taptap.services.update;

import android.app.Activity;
import android.util.Log;

public class TapUpdate {
    public static void updateGame(Activity activity, TapUpdateCallback callback) {
        Log.i("TapUpdate", "no newer version");
    }
}
