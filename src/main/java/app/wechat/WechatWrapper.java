/*
 * Connects the app to the WeChat OpenSDK for login, payment, sharing and mini-program launch,
 * through one lazily created shared instance. initApp must first store a non-empty appId, and only
 * then can createApi build the IWXAPI. Until that happens, api stays null and every request
 * reports failure to its callback instead of sending anything. Requests go out through
 * api.sendReq. WeChat answers through WXEntryActivity, which routes each response back to
 * handleLoginResp, handlePayResp or handleShareResp. Callers register the login, pay and share
 * callbacks beforehand, and these fields are the state that links a request to its later answer.
 */
package app.wechat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.calralix.game.sdkapi.ErrorCallback;
import com.calralix.game.sdkapi.LoginResult;
import com.calralix.game.sdkapi.PaymentCallback;
import com.calralix.game.sdkapi.ResultCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatWrapper {
    /**
     * Created lazily by getInstance and never reset, so callbacks, api and scene persist for the
     * life of the process.
     */
    private static WechatWrapper instance;

    /**
     * Set by createApi. Its assets and resources supply the share images, so every share path
     * needs createApi to have succeeded first.
     */
    private Activity activity;

    /**
     * Stored by initApp, then read by createApi, by the refresh receiver at broadcast time and by
     * each PayReq.
     */
    private String appId;

    /**
     * Receives share and mini-program failures and share results. It is never cleared here, so one
     * callback serves every share until setShareCallback replaces it.
     */
    private ResultCallback shareCallback = null;

    /**
     * Single-use: every path that invokes it then sets it to null, so each login needs a fresh
     * setLoginCallback.
     */
    private ErrorCallback loginCallback = null;

    /**
     * Cleared only on the early error paths in payWithWechat, while handlePayResp leaves it set
     * after reporting.
     */
    private PaymentCallback payCallback = null;

    private String TAG = "WechatWrapper";

    /**
     * Null until createApi runs with a non-empty appId. Every public request checks it first and
     * fails through its callback while it is null.
     */
    private IWXAPI api = null;

    /**
     * Created at most once, so repeated createApi calls don't register more receivers.
     */
    private BroadcastReceiver refreshReceiver = null;

    // share scene
    private int shareScene = SendMessageToWX.Req.WXSceneSession;

    // encode bitmap as PNG bytes
    private byte[] compressBitmap(Bitmap bmp, boolean needRecycle) {
        // Encodes the whole bitmap as PNG, a lossless format, so the quality argument 100 has no
        // effect. The bytes become WXMediaMessage.thumbData.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling frees the source as soon as its pixels are in output, so the caller must not
        // use the bitmap afterwards.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        // The bytes were already copied out by toByteArray, so a failure while closing is only
        // logged and the result is still returned.
        try {
            output.close();
        } catch (Exception e) {
            Log.d("shareApp2Wechat", e.getLocalizedMessage());
            e.printStackTrace();
        }

        Log.d("shareApp2Wechat", result == null ? "bmp data is null!" : "bmp data length = " + result.length);

        return result;
    }

    // create a random string
    private String randomString(int max) {
        // Draws each of max characters uniformly from these 62 letters and digits with a fresh
        // Random. For example, max 6 yields six such characters, and max 0 or less yields an empty
        // string.
        String letter = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuffer buffer = new StringBuffer();
        Random rand = new Random();

        for (int i = 0; i < max; i++) {
            buffer.append(letter.charAt(rand.nextInt(letter.length())));
        }

        return buffer.toString();
    }

    /**
     * Synchronized so two threads calling at the same moment can't build two instances.
     */
    public static synchronized WechatWrapper getInstance() {
        if (instance == null) {
            instance = new WechatWrapper();
        }

        return instance;
    }

    public void createApi(Activity activity) {
        Log.d(TAG, "============ createApi!!!!!!");
        // A null or empty appId skips everything here, leaving activity, api and the receiver
        // unset, so initApp has to come first.
        if (this.appId != null && this.appId.length() > 0) {
            this.activity = activity;
            // The third argument turns on the SDK's signature check of the installed WeChat app.
            this.api = WXAPIFactory.createWXAPI(activity, this.appId, true);

            // Registers the appId with WeChat before any sendReq is attempted.
            this.api.registerApp(appId);
            // Registers the appId again whenever WeChat broadcasts ACTION_REFRESH_WXAPP. One
            // receiver, held by the application, serves every later api.
            if (refreshReceiver == null) {
                // The anonymous receiver reads the api and appId fields when the broadcast
                // arrives, so it re-registers whatever api the latest createApi built.
                refreshReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        api.registerApp(appId);
                    }
                };
                // Registered on the application context, so it is tied to the application rather
                // than to this activity.
                activity.getApplicationContext().registerReceiver(refreshReceiver,
                        new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
            }
        }
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler listener) {
        // Returns false without touching the intent when api is null. Otherwise the SDK parses the
        // intent and calls the listener's onReq or onResp.
        return api != null && api.handleIntent(intent, listener);
    }

    public void initApp(String appId) {
        Log.d(TAG, String.format("============ initApp with appId = %s !!!!!!", appId));

        // Only stores the id, so it takes effect only when createApi runs afterwards.
        this.appId = appId;
    }

    /**
     * Login with WeChat
     */
    public void loginWithWechat() {
        // Without an api, the branch below reports the init-failure message and clears the
        // callback.
        if (api != null) {
            // Fails at once when WeChat is not installed, instead of sending a request that
            // nothing can answer.
            if (!api.isWXAppInstalled()) {
                if (loginCallback != null) {
                    loginCallback.onError("请安装最新版微信");

                    loginCallback = null;
                }

                return;
            }

            SendAuth.Req req = new SendAuth.Req();
            // Asks for the snsapi_userinfo scope. state is a fixed string, the same on every
            // request.
            req.scope = "snsapi_userinfo";
            req.state = "tcg.king";
            // The result arrives later through WXEntryActivity.onResp as COMMAND_SENDAUTH, which
            // calls handleLoginResp.
            api.sendReq(req);
        } else {
            if (loginCallback != null) {
                loginCallback.onError("微信初始化失败");

                loginCallback = null;
            }
        }
    }

    /**
     * Handle login result
     *
     * @param resp SendAuth.Resp
     */
    public void handleLoginResp(SendAuth.Resp resp) {
        // With no pending callback the response is dropped, which also covers a repeated response
        // after the first one cleared the callback.
        if (loginCallback != null) {
            String errInfo = null;
            if (api == null) {
                errInfo = "微信初始化失败";
                loginCallback.onError(errInfo);
            }
            else {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    LoginResult loginResult = new LoginResult();

                    // On success only resp.code is copied into LoginResult, and its other fields
                    // keep their defaults.
                    loginResult.code = resp.code;

                    loginCallback.onData(loginResult);
                } else {
                    // Denied and cancelled each map to a fixed message. Every other code appends
                    // the SDK's errStr to a failure prefix.
                    if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                        errInfo = "微信授权被拒绝";
                    } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        errInfo = "取消登录";
                    } else {
                        errInfo = "登录失败：" + resp.errStr;
                    }

                    loginCallback.onError(errInfo);
                }
            }

            // Cleared after either outcome, so one login request fires its callback at most once.
            loginCallback = null;
        }
    }

    /**
     * Handle pay result
     *
     * @param resp BaseResp
     */
    public void handlePayResp(BaseResp resp) {
        // Unlike handleLoginResp, payCallback is not cleared here, so a later response reaches the
        // same callback.
        if (payCallback != null) {
            String errInfo = null;
            if (api == null) {
                errInfo = "微信初始化失败";
            }
            else {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // Success calls onOrder with null, because no order data is taken from the
                    // response.
                    payCallback.onOrder(null);

                    return;
                }

                // Only ERR_COMM includes errStr. Cancel has its own message, and all other non-OK
                // codes share one fixed message.
                if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
                    errInfo = "支付失败：" + resp.errStr;
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    errInfo = "取消支付";
                } else {
                    errInfo = "支付失败";
                }
            }

            // Reached when api is null and for every non-OK code, because the success branch
            // returned early.
            payCallback.onError(errInfo);
        }
    }

    /**
     * handle share result
     *
     * @param resp BaseResp
     */
    public void handleShareResp(BaseResp resp) {
        // Failures report (false, null), and only ERR_OK produces a JSON payload.
        if (api == null) {
            if (shareCallback != null) {
                shareCallback.onResult(false, null);
            }

            return;
        }

        if (shareCallback != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    // For example, after shareWebpage with scene 1 succeeds, the payload is
                    // {"errCode":0,"scene":1}. shareScene holds whatever shareWebpage or
                    // shareMiniProgram last stored, since shareImageToWechat doesn't update it.
                    jsonObject.put("errCode", resp.errCode);
                    jsonObject.put("scene", shareScene);
                    shareCallback.onResult(true, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                shareCallback.onResult(false, null);
            }
        }
    }

    /**
     * open a mini-program
     *
     * @param path     拉起小程序页面的可带参路径
     * @param userName 拉起的小程序的 username
     */
    public void openMiniProgram(String path, String userName) {
        // Failures are reported through shareCallback. A successful launch answers as
        // COMMAND_LAUNCH_WX_MINIPROGRAM, which WXEntryActivity only logs, so no callback fires.
        if (api == null) {
            if (shareCallback != null) {
                shareCallback.onResult(false, null);
            }

            return;
        }

        if (!api.isWXAppInstalled()) {
            if (shareCallback != null) {
                shareCallback.onResult(false, null);
            }

            return;
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;                                                   // 填小程序原始id
        req.path = path;                                                           //拉起小程序页面的可带参路径
        // Always opens the release build of the mini-program named by userName, at the given page
        // path.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    public void payWithWechat(String partnerId, String prepayId, String packageName, String nonceStr, String timeStamp, String sign) {
        if (api != null) {
            if (!api.isWXAppInstalled()) {
                if (payCallback != null) {
                    payCallback.onError("请安装最新版微信");

                    payCallback = null;
                }

                return;
            }

            // The order fields are copied into the request unchanged, and appId comes from
            // initApp.
            PayReq request = new PayReq();
            request.appId = this.appId;
            request.partnerId = partnerId;
            request.prepayId = prepayId;
            // packageValue is always the fixed value Sign=WXPay.
            request.packageValue = "Sign=WXPay";
            request.nonceStr = nonceStr;
            request.timeStamp = timeStamp;
            request.sign = sign;
            // The result returns through WXEntryActivity.onResp as COMMAND_PAY_BY_WX.
            api.sendReq(request);
        } else {
            if (payCallback != null) {
                payCallback.onError("微信初始化失败");

                payCallback = null;
            }
        }
    }

    /**
     * Replaces any pending login callback, and the replaced one is never called.
     */
    public void setLoginCallback(ErrorCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * Read by payWithWechat's error paths and by handlePayResp, so it must be set before paying.
     */
    public void setPayCallback(PaymentCallback payCallback) {
        this.payCallback = payCallback;
    }

    /**
     * Read on every share failure and in handleShareResp, so it must be set before sharing.
     */
    public void setShareCallback(ResultCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    /**
     * share image to wechat
     *
     * @param scene 0 shares to a friend, any other value to the friend circle
     * @param title title
     * @param path  image asset path
     */
    public void shareImageToWechat(int scene, String title, String path) {
        if (api == null) {
            if (shareCallback != null) {
                shareCallback.onResult(false, null);
            }

            return;
        }

        if (!api.isWXAppInstalled()) {
            if (shareCallback != null) {
                shareCallback.onResult(false, null);
            }

            return;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A missing asset throws IOException, which the catch below turns into a failed share
            // result.
            InputStream in = activity.getAssets().open(path);
            Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
            in.close();

            WXImageObject imgObj = new WXImageObject(bmp);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // Always makes a 125x100 thumbnail with filtering, whatever the source's aspect ratio:
            // a 1000x400 image is squeezed, not cropped.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 125, 100, true);
            // The full bitmap is recycled only after the image object and the thumbnail have both
            // been built from it.
            bmp.recycle();
            // Passing true lets compressBitmap recycle the thumbnail once it is encoded.
            msg.thumbData = this.compressBitmap(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The millisecond timestamp suffix gives each image request its own transaction id.
            req.transaction = "img" + System.currentTimeMillis();
            req.message = msg;
            // Any scene other than the chat session posts to the timeline.
            if (scene == SendMessageToWX.Req.WXSceneSession) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            api.sendReq(req);
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            if (shareCallback != null) {
                shareCallback.onResult(false, null);
            }
        }
    }

    /**
     * share a mini-program to a friend
     *
     * @param scene        scene reported back in the share result
     * @param title        the title of mini-program
     * @param description  the description of the mini-program
     * @param imgAssetPath asset path of the thumb image
     * @param userName     mini-program id
     * @param url          the webpage url of the mini-program
     * @param path         the page path of the mini-program
     */
    public void shareMiniProgram(int scene, String title, String description, String imgAssetPath, String userName, String url, String path) {
        if (api == null) {
            if (shareCallback != null) {
                shareCallback.onResult(false, null);
            }

            return;
        }

        if (!api.isWXAppInstalled()) {
            if (shareCallback != null) {
                shareCallback.onResult(false, null);
            }

            return;
        }

        // Logs the page path that will go into the mini-program object.
        Log.d("NativeCall", "query = " + path);

        // Stored only for reporting in handleShareResp. The request itself always goes to the chat
        // session, as set below.
        this.shareScene = scene;

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = url;
        miniProgramObj.userName = userName;                                                       // 填小程序原始id
        miniProgramObj.path = path;                                                               //拉起小程序页面的可带参路径
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        miniProgramObj.withShareTicket = true;
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;
        msg.description = description;

        // compress to thumb bitmap
        Bitmap thumb_bmp = null;
        try {
            Log.d(TAG, "shareMiniProgram imgAssetPath: " + imgAssetPath);
            InputStream in = activity.getAssets().open(imgAssetPath);
            thumb_bmp = BitmapFactory.decodeStream(in, null, new BitmapFactory.Options());
            in.close();
            // The thumbnail is 250x200, twice the image-share thumbnail in each dimension.
            Bitmap bmp = Bitmap.createScaledBitmap(thumb_bmp, 250, 200, true);

            // The scaled copy is encoded without recycling, and only the decoded original is
            // recycled afterwards.
            msg.thumbData = this.compressBitmap(bmp, false);

            thumb_bmp.recycle();
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            // Any asset failure falls back to the bundled share_icon drawable, so the share still
            // goes out with a thumbnail.
            thumb_bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_icon);
            msg.thumbData = compressBitmap(thumb_bmp, false);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "miniprogram" + System.currentTimeMillis();
        req.message = msg;
        // Fixed to the chat session whatever scene was passed.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * @param scene 0 shares to a friend, any other value to the friend circle
     */
    public void shareWebpage(int scene, String title, String desc, String url) {
        if (api == null) {
            if (shareCallback != null) {
                shareCallback.onResult(false, null);
            }

            return;
        }

        if (!api.isWXAppInstalled()) {
            if (shareCallback != null) {
                shareCallback.onResult(false, null);
            }

            return;
        }

        // Recorded so that a successful handleShareResp reports this scene back.
        this.shareScene = scene;

        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = title;
        msg.description = desc;
        // Webpage shares always use the bundled share_icon drawable as the thumbnail.
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_icon);
        msg.thumbData = compressBitmap(bmp, false);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // As with image shares, any scene other than the chat session goes to the timeline, so
        // scene 1 and scene 2 both post there.
        if (scene == SendMessageToWX.Req.WXSceneSession) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
    }
}
