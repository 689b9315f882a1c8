package com.calralix.sdks.calralix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.leancloud.utils.StringUtil;

import com.calralix.game.sdkcommon.ISDKImpl;
import com.calralix.game.sdkcommon.PushListener;
import com.calralix.game.sdkcommon.SDKConst;
import com.calralix.game.sdkcommon.SDKImplBase;
import com.calralix.game.sdkcommon.SDKInitListener;
import com.calralix.game.sdkcommon.SDKLoginListener;
import com.calralix.game.sdkcommon.SDKPayListener;
import com.calralix.game.sdkcommon.SDKPayResult;
import com.calralix.game.sdkcommon.SDKShareListener;
import com.calralix.game.sdkcommon.SDKUser;
import com.calralix.sdks.wechat.WechatWrapper;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with WeChat or TapTap as chosen per login call. Pays through WeChat unless the type is
 * "quick", and reports events to Reyun Tracking.
 */
public class SDKImpl extends SDKImplBase implements ISDKImpl {

    private String TAG = "CalralixSdk";
    
    private String _pushCid = null;
	private PushListener _pushListener = null;

    private com.calralix.sdks.taptap.SDKImpl _taptapSDKImpl = null;

    private String mSdkType = "";

    /**
     * The TapTap impl is only assigned here, so the null checks on it below always pass.
     */
    public SDKImpl() {
        _taptapSDKImpl = new com.calralix.sdks.taptap.SDKImpl();
    }

    @Override
    public void init(Activity act, SDKInitListener listener) {
        try {
            ApplicationInfo appInfo = act.getPackageManager()
                    .getApplicationInfo(act.getPackageName(),
                            PackageManager.GET_META_DATA);

            //wechat init
            String wxAppId = appInfo.metaData.getString("WXAPPID");
            WechatWrapper.getInstance().initApp(wxAppId);
            WechatWrapper.getInstance().createApi(act);

            //reyun初始化
            String reyunKey = appInfo.metaData.getString("REN_YUN_APPKEY");
            // An empty REN_YUN_APPKEY skips Tracking setup entirely.
            if(!reyunKey.isEmpty()){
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
            if(StringUtil.isEmpty(firstInit)) {
                if(_taptapSDKImpl != null) {
                    _taptapSDKImpl.init(act, listener);
                }

                Map<String, String> initSet = new HashMap<>();
                initSet.put("isFirstInit","1");
                // commit writes synchronously, so the flag is stored before onInitSuccess fires.
                saveSettingNote(act, "sdkinit", initSet);
                Log.e(TAG, "taptap first init!");
            }

            // Reported whether or not the TapTap init ran on this call.
            listener.onInitSuccess();
        }catch(PackageManager.NameNotFoundException e){
            Log.e(TAG, e.getLocalizedMessage(), e);
            listener.onInitFail();
        }
    }

    @Override
    public void initInActivity(Activity act, SDKInitListener listener) {
        try {
            String firstInit = getSettingNote(act, "sdkinit", "isFirstInit");
            if (!StringUtil.isEmpty(firstInit)) {
                if (_taptapSDKImpl != null) {
                    _taptapSDKImpl.init(act, listener);
                }
                Log.e(TAG, "taptap init again!");
            }
        }catch (Exception e){
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void login(final Activity act, Object loginData, final SDKLoginListener loginListener){
        Log.e(TAG, "calralix login");
        // Falls back to "wechat" when loginData has no "sdkType".
        String sdkType = "wechat";
        try {
            JSONObject data = (JSONObject)loginData;
            sdkType = data.getString("sdkType");
        }catch (JSONException e){
            e.printStackTrace();
        }
        Log.e(TAG, "sdkType: " + sdkType);

        // Remembered for logout and pay. It stays "" until the first login.
        mSdkType = sdkType;

        // Any other type, including "quick", returns without calling loginListener.
        if(sdkType.equals("wechat")) {
            //wechat login
            WechatWrapper.getInstance().regLoginListener(new com.calralix.game.sdkcommon.SDKLoginListener() {
                @Override
                public void onLoginSuccess(SDKUser user) {
                    // The channel reported upward is "weixin", not the "wechat" type string.
                    user.loginChannel = "weixin";
                    loginListener.onLoginSuccess(user);
                }
                @Override
                public void onLoginFail(String resone) {
                    loginListener.onLoginFail(resone);
                }
            });
            WechatWrapper.getInstance().login();
        }
        else if(sdkType.equals("taptap")){
            _taptapSDKImpl.login(act, loginData, loginListener);
        }
        else if(sdkType.equals("quick")){
            //TODO quick login
        }
    }

    @Override
    public void logout(Activity activity) {
        super.logout(activity);
        if(mSdkType.equals("taptap")) {
            if (_taptapSDKImpl != null)
                _taptapSDKImpl.logout(activity);
        }
        else if(mSdkType.equals("quick")){
            //TODO quick logout
        }
    }

    @Override
    public JSONObject getCurrentUser(){
        if(_taptapSDKImpl != null){
            return _taptapSDKImpl.getCurrentUser();
        }
        else {
            return super.getCurrentUser();
        }
    }

    /**
     * "channelOrderId" holds a second JSON string with the WeChat pay fields. Any missing field
     * throws and ends in onPayFail.
     */
    public void wechatPay(final Activity act, int payType, int price, final String pid, final JSONObject info, final SDKPayListener payListener) {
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
            // The value is unused, but the call makes "orderId" a required key.
            info.getString("orderId");

            WechatWrapper.getInstance().regPayListener(new SDKPayListener(){
                @Override
                public void onPaySuccess(SDKPayResult payResult) {
                    // The result passed up is a fresh object carrying only pid.
                    payResult = new SDKPayResult();
                    payResult.pid = pid;
                    payListener.onPaySuccess(payResult);
                }
                @Override
                public void onPayFail(String reason) {
                    payListener.onPayFail(reason);
                }
            });

            WechatWrapper.getInstance().pay(partnerId, prepayId, packageString, nonceStr, timeStamp, sign);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            payListener.onPayFail("订单格式错误");
        }
    }

    @Override
    public void pay(final Activity act, int payType, int price, final String pid, final JSONObject info, final SDKPayListener payListener) {
        // Until a login sets mSdkType, every payment goes to WeChat.
        if(mSdkType.equals("quick")){
            //TODO quick pay
        }
        else {
            wechatPay(act, payType, price, pid, info, payListener);
        }
    }

    @Override
    public void shareImage(Activity act, int scene, String image, String tag, SDKShareListener listener){
        // The listener is registered before each share so the result reaches this caller.
        WechatWrapper.getInstance().regShareListener(listener);
        WechatWrapper.getInstance().shareImage(scene, image, tag);
    }

    @Override
    public void shareUrl(Activity act, int scene, String url, String tag, String desc, SDKShareListener listener){
        WechatWrapper.getInstance().regShareListener(listener);
        WechatWrapper.getInstance().shareUrl(scene, url, tag, desc);
    }

    @Override
    public void shareMiniProgram(Activity act, int scene, String webpageUrl, String userName, String path, String title, String desc, String imgUrl, SDKShareListener listener){
        WechatWrapper.getInstance().regShareListener(listener);
        WechatWrapper.getInstance().shareMiniProgram(scene, webpageUrl, userName, path, title, desc, imgUrl);
    }

    public void setPushSilentTime(Activity act, int beginHour, int endHour) {

    }

    /**
     * If no client ID is known yet, the listener is kept; only the latest one is held.
     */
    public void getPushClientId(PushListener listener){
    	if(_pushCid != null)
    		listener.onGetPushClientId(_pushCid);
    	else
    		_pushListener = listener;
    }

    public void onAppCreate(Application application){

    }

    public void onEnterGame(Activity act, String serverId, String roleId, int exp, int money, String extra)
    {
        super.onEnterGame(act, serverId, roleId, exp, money, extra);
    }

    @Override
    public void onCreateRole(Activity act, String serverId, String roleId, int exp, int money, String extra){
        super.onCreateRole(act, serverId, roleId, exp, money, extra);
    }

    @Override
    public void onLevelUp(Activity act, String serverId, String roleId, int exp, int money, String extra){
        super.onLevelUp(act, serverId, roleId, exp, money, extra);
    }

    public void onBackPressed(Activity act) {

    }

    public void onDestroy(Activity act) {
    	_pushListener = null;
        // Called whether or not Tracking was set up in init.
        Tracking.exitSdk();
    }

    public String[] getRequestPermission(){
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
        return R.string.sdk_rationale_hint;
    }

    public void reportToTalkingData(String eventId, JSONObject para){

    }

    //游戏大数据统计上报接口
    public void statistic(Activity act,int eventType, JSONObject para){
        // Each event needs its keys in para. A missing key is logged, and that report is skipped.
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
                // The payment type is fixed to WeChat. The amount narrows to float, e.g. 6.0
                // becomes 6.0f.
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
     * All values go into one editor and are written with a single blocking commit; its result is
     * not checked.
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
        // Returns null when the key has never been saved.
        return pf.getString(key, null);
    }
}
