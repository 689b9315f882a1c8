/*
 * Routes a game's platform calls to WeChat, a TapTap delegate and Reyun Tracking. showAd reads the
 * WeChat and Reyun keys from the app's manifest meta-data and sets both up. A flag stored in the
 * "sdkinit" preferences file decides whether TapTap starts from showAd on a first launch or from
 * setAdCallback once the flag exists. sendMessage picks the login path from the "sdkType" in its
 * login data and keeps it in mSdkType, which later decides payment and splash handling. Share and
 * mini-program calls go to WechatWrapper, and most lifecycle, device and OAID calls go to the
 * TapTap delegate.
 */
package com.calralix.sdks.calralix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import app.wechat.WechatWrapper;

import cn.leancloud.utils.StringUtil;

import com.calralix.game.sdkapi.ActionCallback;
import com.calralix.game.sdkapi.CodeCallback;
import com.calralix.game.sdkapi.DefaultSdk;
import com.calralix.game.sdkapi.ErrorCallback;
import com.calralix.game.sdkapi.GameSdk;
import com.calralix.game.sdkapi.LoginResult;
import com.calralix.game.sdkapi.PayOrder;
import com.calralix.game.sdkapi.PaymentCallback;
import com.calralix.game.sdkapi.ResultCallback;
import com.calralix.game.sdkapi.StringCallback;
import com.calralix.game.sdkcommon.SDKConst;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKImpl extends DefaultSdk implements GameSdk {

    private String TAG = "CalralixSdk";
    
    /**
     * setErrorCallback hands the id straight to a listener when it is known, and otherwise keeps
     * the listener here until onAppExit drops it.
     */
    private String _pushCid = null;
	private StringCallback _pushListener = null;

    /**
     * Created in the constructor and not reassigned anywhere in this class, so most delegating
     * methods call it without a null check.
     */
    private com.calralix.sdks.taptap.SDKImpl _taptapSDKImpl = null;

    /**
     * The login type from the last sendMessage. It is empty before any login, and requestPayment
     * treats that like any type other than "quick" and sends it to WeChat pay.
     */
    private String mSdkType = "";

    public SDKImpl() {
        _taptapSDKImpl = new com.calralix.sdks.taptap.SDKImpl();
    }

    @Override
    public void showAd(Activity act, ActionCallback listener) {
        try {
            // Only NameNotFoundException is caught here, and it ends in onFailure; a path that
            // finishes normally ends in onSuccess.
            ApplicationInfo appInfo = act.getPackageManager()
                    .getApplicationInfo(act.getPackageName(),
                            PackageManager.GET_META_DATA);

            //wechat init
            String wxAppId = appInfo.metaData.getString("WXAPPID");
            // WeChat is set up on every call, unlike TapTap, which starts here only when the
            // first-launch flag is missing.
            WechatWrapper.getInstance().initApp(wxAppId);
            WechatWrapper.getInstance().createApi(act);

            //reyun初始化
            String reyunKey = appInfo.metaData.getString("REN_YUN_APPKEY");
            // An empty or missing REN_YUN_APPKEY skips Tracking setup entirely.
            if(!StringUtil.isEmpty(reyunKey)){
                Log.e(TAG, "Tracking init!");
                Tracking.setDebugMode(false);
                InitParameters para = new InitParameters();
                para.appKey = reyunKey;
                para.channelId = "_default_";
                para.oid = null;
                para.assetFileName = "com.calralix.game.tcg.magic.cert.pem";
                para.oaidLibraryString = "msaoaidsec";
                Tracking.initWithKeyAndChannelId(act.getApplication(), para);
            }

            //第一次启动游戏，初始化游戏接入的第三方sdk
            String firstInit = getSettingNote(act, "sdkinit", "isFirstInit");
            // On a first launch the same listener goes to TapTap, and onSuccess below is also
            // called without waiting for TapTap.
            if(StringUtil.isEmpty(firstInit)) {
                if(_taptapSDKImpl != null) {
                    _taptapSDKImpl.showAd(act, listener);
                }

                Map<String, String> initSet = new HashMap<>();
                initSet.put("isFirstInit","1");
                // commit writes synchronously, so the flag is stored before onSuccess fires.
                saveSettingNote(act, "sdkinit", initSet);
                Log.e(TAG, "taptap first init!");
            }

            listener.onSuccess();
        }catch(PackageManager.NameNotFoundException e){
            Log.e(TAG, e.getLocalizedMessage(), e);
            listener.onFailure();
        }
    }

    @Override
    public void setAdCallback(Activity act, ActionCallback listener) {
        try {
            // TapTap starts here only once the flag exists. If this is called after showAd in the
            // very first launch, it finds the flag that showAd just wrote and starts TapTap a
            // second time.
            String firstInit = getSettingNote(act, "sdkinit", "isFirstInit");
            if (!StringUtil.isEmpty(firstInit)) {
                if (_taptapSDKImpl != null) {
                    _taptapSDKImpl.showAd(act, listener);
                }
                Log.e(TAG, "taptap init again!");
            }
        }catch (Exception e){
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void sendMessage(final Activity act, Object loginData, final ErrorCallback loginListener){
        Log.e(TAG, "calralix login");
        String sdkType = "wechat";
        try {
            // A missing "sdkType" keeps the "wechat" default. loginData that is not a JSONObject
            // fails the cast, and that exception is not caught here.
            JSONObject data = (JSONObject)loginData;
            sdkType = data.getString("sdkType");
        }catch (JSONException e){
            e.printStackTrace();
        }
        Log.e(TAG, "sdkType: " + sdkType);

        // Stored for every value, including types that no branch handles; for those, loginListener
        // is never called.
        mSdkType = sdkType;

        if(sdkType.equals("wechat")) {
            //wechat login
            WechatWrapper.getInstance().setLoginCallback(new ErrorCallback() {
                @Override
                public void onData(LoginResult user) {
                    user.channel = "weixin";
                    loginListener.onData(user);
                }
                @Override
                public void onError(String resone) {
                    loginListener.onError(resone);
                }
            });
            WechatWrapper.getInstance().loginWithWechat();
        }
        else if(sdkType.equals("taptap")){
            _taptapSDKImpl.sendMessage(act, loginData, loginListener);
        }
        else if(sdkType.equals("quick")){
            //TODO quick login
        }
    }

    @Override
    public void onSplashFinish(Activity activity) {
        super.onSplashFinish(activity);
        // Only a taptap login forwards the end of the splash to the delegate.
        if(mSdkType.equals("taptap")) {
            if (_taptapSDKImpl != null)
                _taptapSDKImpl.onSplashFinish(activity);
        }
        else if(mSdkType.equals("quick")){
            //TODO quick logout
        }
    }

    @Override
    public JSONObject getDeviceInfo(){
        if(_taptapSDKImpl != null){
            return _taptapSDKImpl.getDeviceInfo();
        }
        else {
            return super.getDeviceInfo();
        }
    }

    /**
     * "channelOrderId" holds a second JSON string with the WeChat pay fields. Any missing field
     * throws and ends in onError.
     */
    public void wechatPay(final Activity act, int payType, int price, final String pid, final JSONObject info, final PaymentCallback payListener) {
        //wechat pay
        try {
            String content = info.getString("channelOrderId");
            JSONObject res = new JSONObject(content);
            String partnerId = res.getString("partnerid");
            String prepayId = res.getString("prepayid");
            String packageString = res.getString("package");
            String nonceStr = res.getString("noncestr");
            String timeStamp = res.getString("timestamp");
            String sign = res.getString("sign");
            info.getString("orderId");

            // Registered before payWithWechat starts, so the outcome reaches this payListener.
            WechatWrapper.getInstance().setPayCallback(new PaymentCallback(){
                @Override
                public void onOrder(PayOrder payResult) {
                    // The result passed up is a fresh object carrying only the product id.
                    payResult = new PayOrder();
                    payResult.productId = pid;
                    payListener.onOrder(payResult);
                }
                @Override
                public void onError(String reason) {
                    payListener.onError(reason);
                }
            });

            WechatWrapper.getInstance().payWithWechat(partnerId, prepayId, packageString, nonceStr, timeStamp, sign);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            payListener.onError("订单格式错误");
        }
    }

    @Override
    public void requestPayment(final Activity act, int payType, int price, final String pid, final JSONObject info, final PaymentCallback payListener) {
        // Every type other than "quick", including "taptap" and the empty default, pays through
        // WeChat.
        if(mSdkType.equals("quick")){
            //TODO quick pay
        }
        else {
            wechatPay(act, payType, price, pid, info, payListener);
        }
    }

    @Override
    public void bindPhone(Activity act, int scene, String title, String path, ResultCallback listener){
        // Each of the four WeChat methods below sets the share callback to its listener just
        // before starting. bindPhone shares an image, queryPayResult a webpage, createOrder a
        // mini-program card, and queryOrder opens a mini program.
        WechatWrapper.getInstance().setShareCallback(listener);
        WechatWrapper.getInstance().shareImageToWechat(scene, title, path);
    }

    @Override
    public void queryPayResult(Activity act, int scene, String title, String desc, String url, ResultCallback listener){
        WechatWrapper.getInstance().setShareCallback(listener);
        WechatWrapper.getInstance().shareWebpage(scene, title, desc, url);
    }

    @Override
    public void createOrder(Activity act, int scene, String title, String desc, String imgAssetPath, String userName, String url, String path, ResultCallback listener){
        WechatWrapper.getInstance().setShareCallback(listener);
        WechatWrapper.getInstance().shareMiniProgram(scene, title, desc, imgAssetPath, userName, url, path);
    }

    @Override
    public void queryOrder(Activity act, String path, String appId, ResultCallback listener){
        WechatWrapper.getInstance().setShareCallback(listener);
        WechatWrapper.getInstance().openMiniProgram(path, appId);
    }

    public void setPushSilentTime(Activity act, int beginHour, int endHour) {

    }

    @Override
    public void setErrorCallback(StringCallback listener){
    	// Delivers the id at once when it is known; otherwise only the latest listener is kept,
    	// replacing any earlier one.
    	if(_pushCid != null)
    		listener.onMessage(_pushCid);
    	else
    		_pushListener = listener;
    }

    @Override
    public void initApplication(Application application){

    }

    @Override
    public void setExtraParams(Activity act, String userId, String userName, int level, int serverId, String serverName)
    {
        super.setExtraParams(act, userId, userName, level, serverId, serverName);
    }

    @Override
    public void setGameInfo(Activity act, String userId, String userName, int level, int serverId, String serverName){
        super.setGameInfo(act, userId, userName, level, serverId, serverName);
    }

    @Override
    public void setGameParams(Activity act, String userId, String userName, int level, int serverId, String serverName){
        super.setGameParams(act, userId, userName, level, serverId, serverName);
    }

    public void onBackPressed(Activity act) {

    }

    // TapTap moment, OAID and language: only the TapTap SDK has them
    @Override
    public void onDestroy(Activity act) {
        _taptapSDKImpl.onDestroy(act);
    }

    @Override
    public void onRestart(Activity act) {
        _taptapSDKImpl.onRestart(act);
    }

    @Override
    public void onEnterBackground(Activity act) {
        _taptapSDKImpl.onEnterBackground(act);
    }

    @Override
    public void openWebPage(Activity act, String content, String imagePaths) {
        _taptapSDKImpl.openWebPage(act, content, imagePaths);
    }

    @Override
    public void setScreenMode(Activity act, int language) {
        _taptapSDKImpl.setScreenMode(act, language);
    }

    @Override
    public void setCodeCallback(Activity act, CodeCallback callback) {
        _taptapSDKImpl.setCodeCallback(act, callback);
    }

    @Override
    public String getOAID() {
        return _taptapSDKImpl.getOAID();
    }

    @Override
    public void onAppExit(Activity act) {
    	// Drops any waiting push listener and shuts down Tracking.
    	_pushListener = null;
        Tracking.exitSdk();
    }

    public String[] getPermissions(){
        // A fixed list built anew on each call.
        String[] permissions = new String[]{
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.INTERNET
        };
        return permissions;
    }

    public int getPermissionRationaleText(){
        // Returns a string resource id, not the text, so the caller must resolve it.
        return R.string.sdk_rationale_hint;
    }

    public void reportEvent(String eventId, JSONObject para){

    }

    //游戏大数据统计上报接口
    public void onEvent(Activity act,int eventType, JSONObject para){
        // Each recognized event reads its keys from para; a missing key is logged and drops that
        // event. Other event types are ignored.
        if(eventType == SDKConst.ACC_REGISTER){
            try {
                String accountID = para.getString("accountId");
                Tracking.setRegisterWithAccountID(accountID);
            }catch(JSONException e){
                Log.e(TAG, e.toString(), e);
            }
        }
        else if(eventType == SDKConst.ACC_LOGIN){
            try {
                String accountID = para.getString("accountId");
                Tracking.setLoginSuccessBusiness(accountID);
            }catch(JSONException e){
                Log.e(TAG, e.toString(), e);
            }
        }
        else if(eventType == SDKConst.PAY_SUCCESS){
            try {
                String orderNo = para.getString("orderId");
                // The payment type is fixed as WeChat pay, and the amount is narrowed from double
                // to float before Tracking gets it.
                String paymentType = "weixinpay";
                String currency = para.getString("currency");
                double payAmount = para.getDouble("amount");
                Tracking.setPayment(orderNo,paymentType,currency,(float)payAmount);
            }catch(JSONException e){
                Log.e(TAG, e.toString(), e);
            }
        }
    }

    /**
     * All values go into one editor and are written together by commit, which returns only after
     * storing; keys not in values keep their stored values.
     */
    public static void saveSettingNote(Context context, String filename, Map<String, String> values) {
        SharedPreferences pf = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pf.edit();
        for (Map.Entry<String, String> value : values.entrySet()) {
            editor.putString(value.getKey(), value.getValue());
        }
        editor.commit();
    }

    public static String getSettingNote(Context context, String filename, String key) {
        SharedPreferences pf = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        // Returns null when the key was never written, which callers test with StringUtil.isEmpty.
        return pf.getString(key, null);
    }
}
