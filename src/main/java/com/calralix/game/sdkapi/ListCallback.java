/*
 * Callback delivering a JSONArray; DefaultSdk.queryProducts passes null to it.
 */
package com.calralix.game.sdkapi;

import org.json.JSONArray;

public abstract class ListCallback {
    public void onList(JSONArray list) {}
}
