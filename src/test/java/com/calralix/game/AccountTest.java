/*
 * Account tests that drive the game through its message bridge. Each test opens the game, sends
 * messages as the script would and checks the JSON answer recorded for it. Sign-in tests start the
 * SDKs first with delayInitSDK. Others check what a default SDK answers, or swap the proxy's
 * channel SDK by reflection to control its reply.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calralix.game.sdk.SDKDefaultImpl;
import com.calralix.game.sdk.SDKProxy;
import com.calralix.game.sdkapi.CompleteCallback;
import com.calralix.game.sdkapi.DataCallback;
import com.calralix.game.sdkapi.DefaultSdk;
import com.calralix.game.sdkapi.LoginResult;
import com.calralix.game.sdkapi.TextCallback;
import com.tapsdk.bootstrap.account.TDSUser;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;

public class AccountTest extends GameHarness {

    /**
     * Grants the manifest permissions, opens the game, then sends delayInitSDK; tests that sign in
     * need all three steps in this order.
     */
    private void startSdk() throws Exception {
        grantManifestPermissions();
        openGame();
        send("delayInitSDK", "{}");
    }

    @Test
    public void taptapLoginCurrentUserAndLogout() throws Exception {
        startSdk();
        send("login", "{\"sdkType\":\"taptap\"}");
        JSONObject info = answer("loginDone").getJSONObject("args").getJSONObject("info");
        assertEquals("taptap", info.getString("channel"));
        assertEquals("td_taptap", info.getString("tdChannelId"));
        // The token reported to the script is the session token of the SDK's current user.
        assertEquals(TDSUser.currentUser().getSessionToken(), info.getString("token"));

        send("getCurrentUser", "{}");
        JSONObject user = answer("getCurrentUser").getJSONObject("args");
        // The key is channelId in the login answer but channelID in the getCurrentUser answer.
        assertEquals(info.getString("channelId"), user.getString("channelID"));

        send("logout", "{}");
        assertNull(TDSUser.currentUser());
        send("getCurrentUser", "{}");
        // After logout the SDK has no current user, and getCurrentUser answers with an empty args
        // object.
        assertEquals(0, answer("getCurrentUser").getJSONObject("args").length());
    }

    @Test
    public void loginFailsWhileItsSdkIsNotStarted() throws Exception {
        grantManifestPermissions();
        openGame();
        // No delayInitSDK has been sent yet, so both of these logins fail.
        send("login", "{\"sdkType\":\"taptap\"}");
        assertFalse(answer("loginDone").getJSONObject("args").getBoolean("success"));
        send("login", "{\"sdkType\":\"wechat\"}");
        assertEquals("微信初始化失败", answer("loginDone").getJSONObject("args").getString("reason"));
        // no sdkType: WeChat; started, but WeChat is not installed here
        send("delayInitSDK", "{}");
        send("login", "{}");
        assertEquals("请安装最新版微信", answer("loginDone").getJSONObject("args").getString("reason"));
    }

    @Test
    public void accountQueriesAnswerWithTheSdksDefaults() throws Exception {
        openGame();
        send("isTourist", "{}");
        assertFalse(answer("isTourist").getJSONObject("args").getBoolean("isTourist"));
        send("bindAcc", "{}");
        assertEquals("不支持绑定功能", answer("bindAccDone").getJSONObject("args").getString("reason"));
        send("xhPackageId", "{}");
        // The defaults are empty strings, not missing keys, since getString would throw on a
        // missing key.
        assertEquals("", answer("xhPackageId").getJSONObject("args").getString("packageId"));
        send("xhGameId", "{}");
        assertEquals("", answer("xhGameId").getJSONObject("args").getString("gameId"));
        // accountLogOff reports the current user as well
        send("accountLogOff", "{\"userId\":\"u1\",\"roleId\":\"r1\"}");
        assertNotNull(answer("getCurrentUser"));
        // features this channel's SDK does not have: handled, and nothing answers
        for (String msg : new String[] {"openAccountCenter", "isBindEmail", "verifyFatigue", "openAppComment",
                "xhRegister", "xhLogin", "xhLogout", "xhExit", "xhSubmitRole"}) {
            // One args object carries every field any of these messages reads, so each can be sent
            // with the same text.
            assertTrue(msg, send(msg, "{\"userId\":\"u1\",\"isBoxHide\":\"1\",\"isCallback\":\"\",\"channel\":\"c\","
                    + "\"isSuccess\":true,\"roleId\":\"r\",\"roleName\":\"n\",\"roleLevel\":1,\"serverId\":\"s\","
                    + "\"serverName\":\"sn\",\"vipLevel\":0,\"dataType\":1}"));
        }
        // Handled, yet no isBindEmail or verifyFatigue answer was recorded.
        assertNull(answer("isBindEmail"));
        assertNull(answer("verifyFatigue"));
    }

    @Test
    public void accountLogOffAnswersAsTheSdkDid() throws Exception {
        openGame();
        // a channel SDK that has an account log-off, and grants it
        Field sdk = SDKProxy.class.getDeclaredField("sdkImpl");
        sdk.setAccessible(true);
        sdk.set(SDKProxy.getInstance(), new SDKDefaultImpl() {
            @Override
            public void getSmsCode(Activity activity, String phone, String country, TextCallback callback) {
                callback.onSuccess("done");
            }
        });
        send("accountLogOff", "{\"userId\":\"u1\",\"roleId\":\"r1\"}");
        assertTrue(answer("accountLogOffDone").getJSONObject("args").getBoolean("success"));
    }

    @Test
    public void loginsAndLogoutsOnTheSdksSideReachTheScript() throws Exception {
        openGame();
        LoginResult result = new LoginResult();
        result.channel = "taptap";
        ((DataCallback) read(DefaultSdk.sdk, "dataCallback")).onData(result);
        ((CompleteCallback) read(DefaultSdk.sdk, "completeCallback")).onComplete();
        idle();
        assertEquals("taptap", answer("reportUserInfo").getJSONObject("args").getJSONObject("info").getString("channel"));
        // The last script the engine ran must start with cc.native.callJsSys(.
        assertTrue(scripts().get(scripts().size() - 1).startsWith("cc.native.callJsSys("));
        // A logout started on the SDK's side reaches the script as a logout answer with success
        // true.
        assertTrue(answer("logout").getJSONObject("args").getBoolean("success"));
    }
}
