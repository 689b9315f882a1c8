/*
 * Holds one signed-in account as plain string fields and turns it into a JSONObject whose keys
 * match the field names. toString is the JSON text of that object.
 */
package com.calralix.game.sdkapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An SDK's signed-in account, as the game script reads it. String fields default to empty, as in
 * PayOrder.
 */
public class LoginResult {
    /**
     * Fields start empty rather than null, so a fresh result still writes every key in toJson.
     */
    public String code = "";
    public String tdChannelId = "";
    public String channel = "";
    public String token = "";
    public String channelId = "";
    public String channelUserId = "";
    public String nickname = "";
    public String avatar = "";

    public LoginResult() {
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("tdChannelId", tdChannelId);
            json.put("channel", channel);
            json.put("token", token);
            json.put("channelId", channelId);
            json.put("channelUserId", channelUserId);
            json.put("nickname", nickname);
            json.put("avatar", avatar);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only if a put throws JSONException, and toString then returns null as well.
        return null;
    }

    @Override
    public String toString() {
        JSONObject json = toJson();
        if (json != null) {
            return json.toString();
        }
        return null;
    }
}
