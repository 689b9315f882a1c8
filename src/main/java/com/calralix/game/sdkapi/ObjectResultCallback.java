/*
 * Callback for failure, or for success with a JSONObject; both hooks default to nothing.
 */
package com.calralix.game.sdkapi;

import org.json.JSONObject;

public abstract class ObjectResultCallback {
    public void onFailure(){}
    public void onSuccess(JSONObject result){}
}
