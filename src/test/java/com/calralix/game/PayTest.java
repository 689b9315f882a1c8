/*
 * Checks the startPay path to WeChat Pay. channelOrderId carries a JSON-encoded WeChat order, and
 * every failure answers finishPay with success false and a reason. It covers paying before and
 * after delayInitSDK, malformed orders, and the answers WeChat sends back through WXEntryActivity
 * to the callback set on WechatWrapper. The products request and xhPay are checked only for their
 * answer or acceptance.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import app.wechat.WXEntryActivity;
import app.wechat.WechatWrapper;

import com.calralix.game.sdkapi.PayOrder;
import com.calralix.game.sdkapi.PaymentCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class PayTest extends GameHarness {
    /**
     * The WeChat order, escaped twice so it can sit as a string inside the pay JSON. It holds
     * partnerid, prepayid, package, noncestr, timestamp and sign.
     */
    private static final String ORDER = "{\\\"partnerid\\\":\\\"p1\\\",\\\"prepayid\\\":\\\"wx1\\\",\\\"package\\\":\\\"Sign=WXPay\\\","
            + "\\\"noncestr\\\":\\\"n1\\\",\\\"timestamp\\\":\\\"1700000000\\\",\\\"sign\\\":\\\"s1\\\"}";

    private static String pay(String channelOrderId) {
        return "{\"productId\":\"gem_60\",\"price\":6,\"count\":60,\"orderId\":\"o1\",\"channelOrderId\":\"" + channelOrderId + "\"}";
    }

    /**
     * Every reason read here comes from a failed pay, so success false is asserted first.
     */
    private String reason() throws Exception {
        JSONObject args = answer("finishPay").getJSONObject("args");
        assertFalse(args.getBoolean("success"));
        return args.getString("reason");
    }

    @Test
    public void startPayGoesToWechatPayAndReleasesTheScreen() throws Exception {
        grantManifestPermissions();
        openGame();
        send("startPay", pay(ORDER));
        // Before delayInitSDK there is no WeChat api, so the pay fails at initialisation.
        assertEquals("微信初始化失败", reason());
        send("delayInitSDK", "{}");
        send("startPay", pay(ORDER));
        // After init, the pay gets as far as the WeChat check, which fails because WeChat is
        // absent under Robolectric.
        assertEquals("请安装最新版微信", reason());
        // Even a failed pay leaves FLAG_KEEP_SCREEN_ON cleared on the game window.
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        send("androidRequestProducts", "{\"productIds\":[\"gem_60\"]}");
        assertFalse(answer("androidGetProducts").getJSONObject("args").getBoolean("success"));
        // this channel's SDK takes the xh order without an answer
        assertTrue(send("xhPay", "{\"channel\":\"c\",\"userId\":\"u1\",\"tradeNo\":\"t1\",\"amount\":6,\"type\":\"CNY\","
                + "\"contentId\":\"gem_60\",\"name\":\"60钻\",\"serverId\":\"s\",\"serverName\":\"sn\",\"roleId\":\"r\","
                + "\"roleName\":\"n\",\"roleLevel\":1}"));
    }

    @Test
    public void aPayOrderNeedsEveryWechatField() throws Exception {
        openGame();
        send("startPay", pay("not json"));
        assertEquals("订单格式错误", reason());
        // Renaming sign to signature leaves a required field missing, which gives the same reason
        // as text that is not JSON.
        send("startPay", pay(ORDER.replace("\\\"sign\\\"", "\\\"signature\\\"")));
        assertEquals("订单格式错误", reason());
        // Without orderId the pay also fails, even though its WeChat order is complete.
        send("startPay", "{\"productId\":\"gem_60\",\"price\":6,\"count\":60,\"channelOrderId\":\"" + ORDER + "\"}");
        assertEquals("订单格式错误", reason());
    }

    @Test
    public void wechatPayAnswersArriveThroughTheEntryActivity() throws Exception {
        openGame();
        WechatWrapper wechat = WechatWrapper.getInstance();
        final List<String> heard = new ArrayList<>();
        wechat.setPayCallback(new PaymentCallback() {
            @Override
            public void onOrder(PayOrder order) {
                heard.add("order " + order);
            }

            @Override
            public void onError(String error) {
                heard.add(error);
            }
        });
        // WXEntryActivity hands each WeChat answer to the pay callback held by WechatWrapper.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        // no api yet: every answer is the init failure
        assertEquals("微信初始化失败", heard.get(0));

        wechat.initApp("wx_calralix_td");
        wechat.createApi(game);
        // Each code maps to its own text. ERR_COMM appends errStr after the colon, user cancel and
        // sent failure have fixed texts, and ERR_OK reports an order, here null.
        int[] codes = {BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED,
            BaseResp.ErrCode.ERR_OK};
        for (int code : codes) {
            resp.errCode = code;
            resp.errStr = "e" + code;
            entry.onResp(resp);
        }
        assertEquals("支付失败：e-1", heard.get(1));
        assertEquals("取消支付", heard.get(2));
        assertEquals("支付失败", heard.get(3));
        assertEquals("order null", heard.get(4));
        // The entry activity finishes itself after handling an answer.
        assertEquals(true, entry.isFinishing());
        // These answers reach the callback only, so no finishPay went to the script.
        assertNull(answer("finishPay"));
    }
}
