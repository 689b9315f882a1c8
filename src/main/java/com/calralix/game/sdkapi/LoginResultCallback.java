/*
 * Concrete callback carrying a success flag and a JSONObject; the default ignores both.
 */
package com.calralix.game.sdkapi;

import org.json.JSONObject;

public class LoginResultCallback {
    public void onResult(boolean result, JSONObject data) {}
}
