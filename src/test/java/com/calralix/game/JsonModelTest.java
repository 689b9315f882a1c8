/*
 * Checks the JSON the script side reads from PayOrder and LoginResult. A pay order writes its
 * product id under the short key pid, and leaves out fields that are unset or null. A Google Pay
 * object it is given is nested as it is. A login result carries channel and code, and writes an
 * unset token as an empty string.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calralix.game.sdkapi.LoginResult;
import com.calralix.game.sdkapi.PayOrder;

import org.json.JSONObject;
import org.junit.Test;

public class JsonModelTest extends GameHarness {

    @Test
    public void payOrderAndLoginResultJsonAsTheScriptReadsIt() throws Exception {
        PayOrder order = new PayOrder();
        order.productId = "gem_60";
        JSONObject json = new JSONObject(order.toString());
        assertEquals("gem_60", json.getString("pid"));
        assertFalse(json.has("productId"));
        assertFalse(json.has("googlePayData"));
        assertFalse(json.has("currency"));
        order.googlePayData = new JSONObject().put("token", "t");
        // Setting paySign to null checks that toJson drops a null field instead of writing a JSON
        // null.
        order.paySign = null;
        json = order.toJson();
        assertEquals("t", json.getJSONObject("googlePayData").getString("token"));
        assertFalse(json.has("paySign"));

        LoginResult login = new LoginResult();
        login.channel = "weixin";
        login.code = "c1";
        JSONObject user = new JSONObject(login.toString());
        assertEquals("weixin", user.getString("channel"));
        assertEquals("c1", user.getString("code"));
        assertEquals("", user.getString("token"));
    }
}
