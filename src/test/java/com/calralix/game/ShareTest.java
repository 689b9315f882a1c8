/*
 * Checks the share commands and the WeChat answers that come back through WXEntryActivity. A share
 * that fails at once answers its message without args, and a later WeChat answer reaches the same
 * script message with an errCode. Each other share answers its own message. Login answers go to
 * the ErrorCallback set on WechatWrapper, one answer per callback.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.wechat.WXEntryActivity;
import app.wechat.WechatWrapper;

import com.calralix.game.sdkapi.ErrorCallback;
import com.calralix.game.sdkapi.LoginResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ShareTest extends GameHarness {

    @Test
    public void shareToWechatAndWechatsAnswer() throws Exception {
        grantManifestPermissions();
        openGame();
        send("delayInitSDK", "{}");
        send("shareApp2Wechat", "{\"title\":\"t\",\"description\":\"d\",\"url\":\"https://example.com\",\"scene\":1}");
        // WeChat is not installed here: the share fails at once
        assertFalse(answer("shareApp2Wechat").has("args"));

        // WeChat answers a share later through its entry activity: the same callback hears it
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        idle();
        JSONObject args = answer("shareApp2Wechat").getJSONObject("args");
        // ERR_OK comes back to the script as errCode 0.
        assertEquals(0, args.getInt("errCode"));
        // The entry activity finishes after passing the answer on.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void everyShareAnswersItsOwnMessage() throws Exception {
        openGame();
        send("shareImage", "{\"message\":\"m\",\"assetPath\":\"share.png\",\"shareType\":0}");
        // shareImage answers shareImageComplete with success false here.
        assertFalse(answer("shareImageComplete").getJSONObject("args").getBoolean("success"));
        send("shareMiniProgram2Wechat", "{\"miniProgramAppId\":\"gh_1\",\"query\":\"a=1\",\"title\":\"t\","
                + "\"description\":\"d\",\"url\":\"https://example.com\",\"imgAssetPath\":\"i.png\",\"scene\":0}");
        assertFalse(answer("shareMiniProgram2Wechat").has("args"));
        int before = scripts().size();
        send("openMiniProgramWechat", "{\"miniProgramAppId\":\"gh_1\",\"path\":\"pages/index\"}");
        // openMiniProgramWechat is checked only for sending exactly one script, whatever its
        // content.
        assertEquals(before + 1, scripts().size());
        send("shareLink", "{\"title\":\"t\",\"link\":\"https://example.com\"}");
        assertFalse(answer("shareLinkComplete").getJSONObject("args").getBoolean("success"));
        // shareByParam takes arbitrary keys and here answers with success false.
        send("shareByParam", "{\"k\":\"v\"}");
        assertFalse(answer("shareByParam").getJSONObject("args").getBoolean("success"));
    }

    @Test
    public void wechatLoginAnswersNameTheirFailure() throws Exception {
        openGame();
        WechatWrapper wechat = WechatWrapper.getInstance();
        wechat.initApp("wx_calralix_td");
        wechat.createApi(game);
        final List<String> heard = new ArrayList<>();
        ErrorCallback callback = new ErrorCallback() {
            @Override
            public void onData(LoginResult data) {
                heard.add("code " + data.code);
            }

            @Override
            public void onError(String error) {
                heard.add(error);
            }
        };
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        int[] codes = {BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM,
            BaseResp.ErrCode.ERR_OK};
        for (int code : codes) {
            // The callback is set again before every answer, because a login answer is delivered
            // only once per callback.
            wechat.setLoginCallback(callback);
            resp.errCode = code;
            resp.code = "c" + code;
            entry.onResp(resp);
        }
        // a login answers once: a second answer without a new login is dropped
        entry.onResp(resp);
        assertEquals("微信授权被拒绝", heard.get(0));
        assertEquals("取消登录", heard.get(1));
        // ERR_COMM appends the response's errStr, which was never set, so the text ends in null.
        assertEquals("登录失败：null", heard.get(2));
        assertEquals("code c0", heard.get(3));
        // Four, not five: the extra answer found no callback.
        assertEquals(4, heard.size());
    }
}
