/*
 * Checks the device and configuration answers the Java side gives the script. It also checks how
 * the direct NativeCall lookups clean up or fall back on their values on a Robolectric device.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.calralix.game.utils.NativeCall;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

public class DeviceFactsTest extends GameHarness {

    @Test
    public void gameConfigComesFromTheManifestAndTheShippedSettings() throws Exception {
        openGame();
        assertTrue(send("getGameConfig", "{}"));
        JSONObject config = answer("getGameConfig").getJSONObject("args");
        // channel, subChannel, tdChannel and versionCode are this build's values. supportFunc is
        // the channel's list from native_funcs.json, whose first entry is login.
        assertEquals("taptap", config.getString("channel"));
        assertEquals("taptap_cn", config.getString("subChannel"));
        assertEquals("td_taptap", config.getString("tdChannel"));
        assertEquals(32, config.getInt("versionCode"));
        assertEquals("login", config.getJSONArray("supportFunc").getString(0));
        assertFalse(config.has("topMargin"));

        send("getLocale", "{}");
        // Robolectric's default locale gives the language en.
        assertEquals("en", answer("getLocale").getJSONObject("args").getString("language"));
        send("getChannelType", "{}");
        assertEquals("", answer("getChannelType").getJSONObject("args").getString("channelType"));
        send("getParentChannelType", "{}");
        // Only the presence of these keys is checked, since their values depend on the device.
        assertTrue(answer("getParentChannelType").getJSONObject("args").has("parentChannelType"));
        send("getDeviceID", "{}");
        assertTrue(answer("getDeviceID").getJSONObject("args").has("deviceID"));
        send("getExtrasConfig", "{\"key\":\"k\"}");
        assertTrue(answer("getExtrasConfig").getJSONObject("args").has("extrasConfig"));
        send("isFunctionSupported", "{\"funcType\":1}");
        // funcType 1 is reported as supported, yet callFunction with it returns an empty ret.
        assertTrue(answer("isFunctionSupported").getJSONObject("args").getBoolean("isSupported"));
        send("callFunction", "{\"funcType\":1}");
        assertEquals("", answer("callFunction").getJSONObject("args").getString("ret"));
        send("getSDKInfo", "{\"key\":\"appId\"}");
        assertEquals("", answer("getSDKInfo").getJSONObject("args").getString("value"));
        // messages the Java side only reads
        assertTrue(send("nativeDebug", "{\"message\":\"hi\"}"));
        assertTrue(send("uploadNode", "{\"eventCode\":\"e\",\"eventParams\":\"p\"}"));
        assertTrue(send("callPlugin", "{\"funcType\":1,\"userId\":\"u\",\"userName\":\"n\",\"serverName\":\"s\",\"vipLevel\":\"1\"}"));
        assertTrue(send("callFunctionWithParams", "{\"funcType\":1}"));
    }

    @Test
    public void deviceFactsDropSpacesAndFailSoftly() throws Exception {
        grantManifestPermissions();
        openGame();
        // The device id is set on the shadow TelephonyManager, and brand and model on the shadow
        // Build, before the static lookups run.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        ShadowBuild.setBrand("Acme Phones");
        ShadowBuild.setModel("TD 1 Pro");
        // Spaces are removed, so Acme Phones becomes AcmePhones and TD 1 Pro becomes TD1Pro.
        assertEquals("AcmePhones", NativeCall.getDeviceBrand());
        assertEquals("TD1Pro", NativeCall.getDeviceModel());
        // no OAID support on this device: the TapTap SDK has none yet
        assertEquals("", NativeCall.getOAID());
        // getIMEI returns the telephony device id unchanged.
        assertEquals("860000000000001", NativeCall.getIMEI());
    }

    @Test
    public void sdkInfoAsJsonNeedsAJsonValue() throws Exception {
        openGame();
        // the SDK's value for the key is not JSON: no answer, and the message still counts as handled
        assertTrue(send("getSDKInfo", "{\"key\":\"appId\",\"isJson\":\"1\"}"));
        // answer gives null here because no getSDKInfo reply was recorded.
        assertNull(answer("getSDKInfo"));
        // a message without args is not one the game script sends
        assertFalse(NativeCall.callNative("{\"msg\":\"getLocale\"}"));
    }
}
