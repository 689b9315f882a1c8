/*
 * Concrete callback with a success flag and a JSONObject; the default ignores both.
 */
package com.calralix.game.sdkapi;

import org.json.JSONObject;

public class PayResultCallback {
    public void onResult(boolean result, JSONObject data) {}
}
