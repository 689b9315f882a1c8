/*
 * Holds the fields of a payment order and serializes them to JSON; toString returns that JSON
 * text, or null when building it fails.
 */
package com.calralix.game.sdkapi;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrder {
    public String productId = "";
    public String paySign = "";
    /**
     * Defaults to "CNY"; toJson writes neither this field nor timestamp.
     */
    public String currency = "CNY";
    public JSONObject googlePayData = null;
    public long timestamp = 0L;
    public String txPayToken = "";
    public String txPf = "";
    public String txPfKey = "";
    public PayOrder() {
    }

    /**
     * productId is written under the key "pid", and googlePayData only when it is non-null, while
     * the other string fields are always present.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("pid", productId);
            json.put("paySign", paySign);
            if(googlePayData!=null) {
                json.put("googlePayData", googlePayData);
            }
            // 腾讯
            json.put("txPayToken", txPayToken);
            json.put("txPf", txPf);
            json.put("txPfKey", txPfKey);
            return json;
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        JSONObject json = toJson();
        if(json!=null) {
            return json.toString();
        }
        return null;
    }
}
