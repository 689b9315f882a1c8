/*
 * Stand-in for the Cocos2d-x engine's bridge into the game script (not served by any registry).
 * There is no script engine here: each script handed over is logged at this class's tag, where a
 * reader (the launcher, the tests) finds what the game script would have run.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    /**
     * Cocos2d-x evaluates this natively; this always returns 1.
     */
    public static int evalString(String value) {
        Log.i(TAG, value);
        return 1;
    }
}
