package app.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat's callback intents. Every request and every response ends by finishing this
 * activity.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("WXEntryBaseActivity", "============ onCreate!!!!!!");

        super.onCreate(savedInstanceState);

        // The wrapper drops the intent when createApi never built an api: no handler here is
        // called, so this activity finishes itself.
        if (!WechatWrapper.getInstance().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A reused instance gets later callbacks here, so they are dispatched the same way as in
        // onCreate.
        WechatWrapper.getInstance().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        this.finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The type routes to login, share, pay and mini-program. The cast below assumes a
        // COMMAND_SENDAUTH answer is a SendAuth.Resp.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Log.d("loginWithWechat", "got resp! errorCode = " + resp.errCode);

            // login resp
            WechatWrapper.getInstance().handleLoginResp((SendAuth.Resp) resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            Log.d("shareApp2Wechat", "got resp! errorCode = " + resp.errCode);

            // share resp
            WechatWrapper.getInstance().handleShareResp(resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.d("payWithWechat", "got resp! errorCode = " + resp.errCode);

            // pay resp
            WechatWrapper.getInstance().handlePayResp(resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            Log.d("openMiniProgram", "got resp! errorCode = " + resp.errCode);

            // mini-program resp is only logged
        }

        // Runs for every response type, including unknown ones.
        this.finish();
    }
}
