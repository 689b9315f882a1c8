/*
 * Callback with an empty start hook and an empty JSONObject result hook.
 */
package com.calralix.game.sdkapi;

import org.json.JSONObject;

public abstract class JsonCallback {
    public void onStart() {}
    public void onResult(JSONObject result) {}
}
