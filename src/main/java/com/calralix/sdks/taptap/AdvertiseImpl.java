/*
 * Wraps the TapTap ad SDK's rewarded video behind the PlatformSdk interface. pay reads the ad
 * config, requests permissions and, on the UI thread, initializes the SDK and starts the first
 * load. share reports whether an ad is ready and restarts loading when needed. login shows the
 * cached ad and reports the reward result. Three flags coordinate loading: needLoad marks that a
 * new request is wanted, adLoaded gates loadAd so that a cached but unshown ad blocks another
 * request, and adReady is what share reports. pay must run before login or share, since both use
 * the activity it stores.
 */
package com.calralix.sdks.taptap;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.Nullable;

import com.calralix.game.sdkapi.PlatformSdk;
import com.calralix.game.sdkapi.StateCallback;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.Callback;
import com.tapsdk.tapad.CustomUser;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdLocation;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.tapsdk.tapad.UserAction;
import com.tapsdk.tapad.exceptions.AdException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseImpl implements PlatformSdk{
    /**
     * Set only by the first pay call. Its non-null value stops pay from running again and is one
     * of the conditions loadAd checks before loading.
     */
    private Activity activity;
    private String logTag = "taptap adn";
    private String userId;
    /**
     * pay overwrites mediaId, mediaName and adUnitId from the config. It overwrites mediaKey only
     * when appScretKey is present.
     */
    private String mediaId = "YOUR_MEDIA_ID";
    private String mediaName = "正中靶心";
    private String mediaKey = "YOUR_MEDIA_KEY";
    private String adUnitId = "YOUR_AD_UNIT_ID";
    /**
     * Pending result for the ad being shown. Each listener that reports clears it, so a show is
     * answered once.
     */
    private StateCallback showCallback = null;
    /**
     * Never cleared. Every cache success reports true to it, and a load error reports false to it
     * when no show is pending.
     */
    private StateCallback preloadCallback = null;
    private DisplayMetrics displayMetrics;
    private String oaid;

    /**
     * What share reports. loadAd clears it when a request starts, and only the cache callback sets
     * it.
     */
    private boolean adReady = false;
    /**
     * True when a new request is wanted. loadAd clears it as the request starts; ad close, video
     * error and load error set it again.
     */
    private boolean needLoad = true;
    private boolean loadFailed;

    /**
     * Last load error code, passed to share's callback with adReady. A later success does not
     * reset it.
     */
    private int errorCode = 0;
    /**
     * Consecutive failed loads. A load or cache success resets it to 0.
     */
    private int retryCount = 0;

    /**
     * Gate in loadAd. It is false while a cached ad waits to be shown, so no new load replaces it.
     * Showing, a video error or the load callback sets it true.
     */
    private boolean adLoaded = true;

    private TapRewardVideoAd rewardVideoAd = null;
    private TapAdNative adNative = null;

    @Override
    public int getPlatformId() {
        return AdChannelConstants.Platform.TAPTAP_AD;
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Nullable
    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    public void onStart(Activity activity) {

    }

    // 展示激励视频广告
    @Override
    public void login(String adId, StateCallback callback) {
        Log.e(logTag, "showRewardAds!");
        this.showCallback = callback;

        // Without a loaded ad the caller hears false at once. An ad is stored only by the load
        // callbacks and is cleared on a load error.
        if(rewardVideoAd == null){
            if(callback != null){
                callback.onComplete(false);
                this.showCallback = null;
            }

            return;
        }else{
            // A fresh listener is set for each show. Because each report clears showCallback, a
            // show gets one answer. For example, a video watched to the end reports true from
            // onRewardVerify, and the onAdClose that follows finds showCallback null and adds
            // nothing.
            rewardVideoAd.setRewardAdInteractionListener(new TapRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    adLoaded = true;
                    Log.d(logTag, "onRewardedAdShow");
                }

                @Override
                public void onAdClose() {
                    Log.d(logTag, "onRewardedAdClosed");
                    // Closing uses up the ad, so a new load starts at once. onAdShow already set
                    // adLoaded true, so loadAd passes its gate.
                    needLoad = true;
                    loadAd();
                    if(showCallback != null){
                        showCallback.onComplete(false);
                        showCallback = null;
                    }
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    Log.d(logTag, "onRewardVerify: " + rewardVerify + ", rewardName: " + rewardName + ", rewardAmount: " + rewardAmount);
                    if(showCallback != null){
                        // The verify flag itself is the outcome, true or false.
                        showCallback.onComplete(rewardVerify);
                        showCallback = null;
                    }
                }

                @Override
                public void onVideoComplete() {
                    Log.d(logTag, "onVideoComplete");
                }

                @Override
                public void onVideoError() {
                    // The ad is used up even when the error comes before onAdShow.
                    adLoaded = true;
                    needLoad = true;
                    loadAd();
                    if(showCallback != null){
                        showCallback.onComplete(false);
                        showCallback = null;
                    }
                    Log.d(logTag, "onVideoError");
                }

                @Override
                public void onSkippedVideo() {
                    // Reports false but, unlike close and video error, starts no reload.
                    Log.d(logTag, "onSkippedVideo");
                    if(showCallback != null){
                        showCallback.onComplete(false);
                        showCallback = null;
                    }
                }
            });

            // Shows on the activity stored by pay. The outcome arrives through the listener above.
            this.rewardVideoAd.showRewardVideoAd(activity);
        }

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void setUserId(String userId) {

    }

    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void init(final Context context) {
        Log.d(logTag, "taptap adn init ....");

    }

    @Override
    public boolean isSupported(Application application) {
        return false;
    }

    // 读取广告配置并初始化广告SDK
    @Override
    public void pay(Activity activity, JSONObject adInfo, StateCallback callback) {
        // Only the first call does anything. Later calls return without using their callback.
        if(this.activity != null) return;
        this.activity = activity;
        this.preloadCallback = callback;

        displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        try {
            //读取adInfo此处将adInfo中values提取并赋值全局变量
            this.mediaId = adInfo.getString("appId");
            this.userId = adInfo.getString("userId");
            this.mediaName = adInfo.getString("appName");
            this.adUnitId = adInfo.getString("adUnitId");
            if(adInfo.has("appScretKey")){
                this.mediaKey = adInfo.getString("appScretKey");
            }
            Log.d(logTag, "preloadAds ===>appId>" + mediaId + " appName>" + mediaName + " userId: " + userId);
            Log.d(logTag, "adUnitId: " + adUnitId);
            // An empty or null required value stops setup here without calling the callback. Since
            // activity is already stored, a later pay call does not retry.
            if(this.mediaId == null || this.mediaId.isEmpty()) return;
            if(this.mediaName == null || this.mediaName.isEmpty()) return;
            if(this.adUnitId == null || this.adUnitId.isEmpty()) return;

            //starAdSdk
            Log.d(logTag, "TapTapAdSdkInit");


            //按需申请权限
            TapAdManager.get().requestPermissionIfNecessary(this.activity);

            // startInit defers SDK setup to the UI thread, so pay returns before the SDK is
            // initialized.
            startInit(this.activity);

        } catch (JSONException e) {
            Log.e(logTag, e.getLocalizedMessage(), e);
            callback.onResult(false);
        }
    }

    // 回报广告是否就绪
    @Override
    public void share(String adsId, StateCallback callback) {
        Log.d(logTag, "isAdsReady: " + this.adReady);
        // When a new request is needed this starts it. loadAd clears adReady first, so the status
        // posted below reads false unless a cache callback lands in between.
        if(this.needLoad){
            this.loadAd();
            Log.d(logTag, "needReload! ");
        }

        // The runnable reads adReady and errorCode when it runs on the UI thread, not when share
        // was called.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onStatusChanged(adReady, errorCode);
            }
        });
    }

    private void startInit(Context context){
        // The OAID lookup starts first. getDevOaid hands the SDK whatever oaid holds when it asks,
        // which is null if no id has arrived yet. fetchOaid can throw a RuntimeException, and pay
        // catches only JSONException.
        OAIDHelper.fetchOaid(context, new OAIDHelper.OAIDCallback(){
            @Override
            public void onOaidReceived(String id) {
                Log.d(logTag, "OAIDHelper->oaid: " + id);
                oaid = id;
            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // initTapAdSdk runs before loadAd, so the first request goes to an initialized
                // SDK. onSdkInitialized is an empty hook between the two.
                initTapAdSdk(context);
                onSdkInitialized();
                //预加载广告
                loadAd();
            }
        });
    }

    private void initTapAdSdk(Context context){
        // Integer.parseInt throws NumberFormatException unless mediaId is a decimal integer. Debug
        // mode is on and the media version is fixed at "1".
        TapAdConfig tapAdConfig = new TapAdConfig.Builder()
                .withMediaId(Integer.parseInt(mediaId))//游戏id
                .withMediaName(mediaName)//游戏名称
                .withMediaKey(mediaKey)//游戏秘钥
                .withMediaVersion("1")//游戏版本
                .enableDebug(true)//测试总开关
                .withGameChannel("taptap")//渠道信息
                .withCustomController(new TapAdCustomController() {

                    @Override
                    public boolean isCanUseLocation() {
                        return true;
                    }

                    @Override
                    public TapAdLocation getTapAdLocation() {
                        TapAdLocation adLocation = new TapAdLocation(0, 0, 0);
                        return adLocation;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return true;
                    }

                    @Override
                    public String getDevOaid() {
                        Log.d(logTag, "OAIDHelper->getDevOaid: " + oaid);
                        return oaid;
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return true;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return true;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return true;
                    }

                    @Override
                    public boolean alist() {
                        return true;
                    }

                    @Override
                    public CustomUser provideCustomUser() {
                        CustomUser customUser = new CustomUser.Builder()
                                .withRealAge(18)//用户年龄
                                .withRealSex(0)//用户性别
                                .withAvatarLevel(10)//用户等级
                                .withAvatarSex(0)//角色性别
                                .withNewUserStatus(0)//是否新用户
                                .withPayedUserStatus(1)//用户付费状态
                                .withBeginMissionFinished(1)//是否完成新手任务
                                .withAvatarPayedToolCnt(1)//用户付费道具个数
                                .build();
                        return customUser;
                    }
                }).build();

        // Passes the stored activity rather than the context parameter.
        TapAdSdk.init(activity, tapAdConfig);
    }

    public void onSdkInitialized(){

    }

    public void loadAd(){
        Log.d(logTag, "taptap adn loadAd");
        // All three conditions must hold: a load is wanted, pay has stored an activity, and no
        // cached ad is waiting to be shown. needLoad is cleared before the request, so repeated
        // calls do not start a second request while one is in flight.
        if (needLoad && this.activity != null && adLoaded) {
            this.adReady = false;
            needLoad = false;
            doLoadAd();
        }
    }

    private void doLoadAd(){
        Log.d(logTag, "taptap adn doLoadAd------>");

        loadRewardVideo();
    }

    private void loadRewardVideo(){
        if(adNative == null){
            // Created once and reused for every later request.
            adNative = TapAdManager.get().createAdNative(this.activity);
        }

        AdRequest adRequest = new AdRequest.Builder()
                .withSpaceId(Integer.parseInt(this.adUnitId))//广告id
                .withRewordName("靶心激励视频")//激励视频奖励名称
                .withRewordAmount(1)//激励视频奖励数量
                .withExtra1("td_888")//开发者透传参数1
                .withUserId(userId)//开发者自身的用户唯一标识
                .build();

        adNative.loadRewardVideoAd(adRequest, new TapAdNative.RewardVideoAdListener() {

            @Override
            public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
                // Both the load and cache callbacks store the ad. Only the cache callback marks it
                // ready and, by clearing adLoaded, blocks further loads until the ad is shown.
                adLoaded = true;
                rewardVideoAd = ad;
                retryCount = 0;
                Log.d(logTag, "onRewardVideoAdLoad");

            }

            @Override
            public void onRewardVideoCached(TapRewardVideoAd ad) {
                adReady = true;
                adLoaded = false;
                rewardVideoAd = ad;
                retryCount = 0;

                // preloadCallback is never cleared, so every later cache success, such as the
                // reload after each show, reports true again.
                if(preloadCallback != null) preloadCallback.onResult(true);

                Log.d(logTag, "onRewardVideoCached....缓存成功");
            }

            @Override
            public void onError(int code, String message) {
                loadFailed = true;
                errorCode = code;
                needLoad = true;
                rewardVideoAd = null;
                // Failures 1 through 5 each retry at once and the sixth does not, giving one
                // request plus five retries. needLoad stays true after that, so each share call
                // starts one more attempt until a success resets the count.
                retryCount++;
                if(retryCount <= 5){
                    loadAd();
                }

                // A pending show gets false. The preload callback hears the error only when no
                // show is waiting.
                if(showCallback != null){
                    showCallback.onComplete(false);
                    showCallback = null;
                }else if(preloadCallback != null){
                    preloadCallback.onResult(false);
                }

                Log.d(logTag, "onRewardedAdShowFail, errCode: " + code + ", errMsg: " + message);
            }

        });
    }

    /**
     * Builds three fixed actions, one for each i = 0, 1, 2: types 0, 1, 2, amounts 0, 1000, 2000
     * and win status 0, 1, 0, all stamped with the current time. Both upload callbacks are empty,
     * so the result is ignored.
     */
    public void uploadUserActions() {
        UserAction[] userActions = new UserAction[3];
        for (int i = 0; i < 3; ++i) {
            userActions[i] = new UserAction.Builder()
                    .withActionType(i)
                    .withActionTime(System.currentTimeMillis())
                    .withAmount(i * 1000)
                    .withWinStatus(i % 2)
                    .build();
        }
        TapAdManager.get().uploadUserAction(userActions, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(AdException e) {

            }
        });
    }

}
