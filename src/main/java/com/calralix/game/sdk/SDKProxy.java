/*
 * Connects the game to two implementations that are chosen from the app's manifest meta-data and
 * built by reflection: a GameSdk in sdkImpl and an optional PlatformSdk in advertiser. Both are
 * created lazily. init, attachContext, initWithContext, initOnMainThread, isReady,
 * onRequestPermissionsResult and setPermissionListener create a missing GameSdk, and init,
 * initAdvertise, preloadAdvertise and setPermissionListener create a missing advertiser. Most
 * other methods forward their arguments to one method of either object, often under a different
 * name. While that object is null, they do nothing, return a fixed default or report failure to
 * the callback. A Bundle from setBundle reaches the GameSdk only if it is set before the GameSdk
 * is created.
 */
package com.calralix.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.calralix.game.permission.PermissionCallback;
import com.calralix.game.permission.PermissionMgr;
import com.calralix.game.sdkapi.ActionCallback;
import com.calralix.game.sdkapi.AppInitializer;
import com.calralix.game.sdkapi.BindCallback;
import com.calralix.game.sdkapi.CancelCallback;
import com.calralix.game.sdkapi.CodeCallback;
import com.calralix.game.sdkapi.CompleteCallback;
import com.calralix.game.sdkapi.DataCallback;
import com.calralix.game.sdkapi.DefaultSdk;
import com.calralix.game.sdkapi.ErrorCallback;
import com.calralix.game.sdkapi.GameSdk;
import com.calralix.game.sdkapi.JsonCallback;
import com.calralix.game.sdkapi.LifecycleCallback;
import com.calralix.game.sdkapi.ListCallback;
import com.calralix.game.sdkapi.LoginResultCallback;
import com.calralix.game.sdkapi.ObjectResultCallback;
import com.calralix.game.sdkapi.PayResultCallback;
import com.calralix.game.sdkapi.PaymentCallback;
import com.calralix.game.sdkapi.PlatformSdk;
import com.calralix.game.sdkapi.ResultCallback;
import com.calralix.game.sdkapi.StateCallback;
import com.calralix.game.sdkapi.StringCallback;
import com.calralix.game.sdkapi.TextCallback;
import com.calralix.game.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDKProxy implements AppInitializer {
    private static SDKProxy instance = null;
    /**
     * Starts true and turns false only when the chosen GameSdk class fails to load, instantiate or
     * cast and SDKDefaultImpl is used instead; a failed meta-data lookup leaves it true with
     * sdkImpl still null.
     */
    private boolean implLoaded = true;
    /**
     * Package-private so PreloadTask can reach it; stays null when neither adsType nor sdkType
     * names a known ad class, or when that class fails to instantiate.
     */
    PlatformSdk advertiser = null;
    /**
     * Log tag, also used by PreloadTask.
     */
    String TAG = "SDKProxy";

    /**
     * Kept from the first setPermissionListener call made while it is null, and later passed to
     * GameSdk.showAd in grantPermissions and to setAdCallback in checkPermissions; null until
     * then.
     */
    private ActionCallback permissionListener = null;

    /**
     * Extra state handed to GameSdk.restoreState when the GameSdk is created, and returned by
     * getExtras.
     */
    private Bundle bundle = null;

    /**
     * Null until initSdkImpl runs, and left null if that method cannot read the package's
     * meta-data; otherwise it holds either the mapped class or SDKDefaultImpl.
     */
    private GameSdk sdkImpl = null;

    /**
     * 初始化广告
     */
    private void initAdvertiseImpl(Context context) {
        String adsType = null;
        try {
            String clsName = null;
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String sdkType = info.metaData.getString("sdkType");
            adsType = info.metaData.getString("adsType");
            // Any adsType other than "default" overrides sdkType when choosing the ad class; a
            // missing adsType leaves sdkType to choose, as "default" does.
            if (adsType != null && !adsType.equals("default")) {
                sdkType = adsType;
            }
            // Worked example: sdkType "Ohayoo" with adsType "default" loads
            // com.calralix.sdks.ohayoo.AdvertiseImpl, while the same sdkType with adsType
            // "GroMore" loads com.calralix.sdks.gromore.AdvertiseImpl. A value that matches no
            // branch, such as "YSDK", leaves clsName null, so no advertiser is made. The names
            // accepted here only partly match those in initSdkImpl, so one sdkType can yield a
            // GameSdk class but no ad class.
            if (sdkType != null) {
                if (sdkType.equals("XfMultilan")) {
                    clsName = "com.calralix.sdks.upltv.AdvertiseImpl";
                } else if (sdkType.equals("MoreFun")) {
                    clsName = "com.calralix.sdks.morefun.AdvertiseImpl";
                } else if (sdkType.equals("XianFeng")) {
                    clsName = "com.calralix.sdks.buads.AdvertiseImpl";
                }
                else if(sdkType.equals("Calralix"))
                {
                    clsName = "com.calralix.sdks.calralix.AdvertiseImpl";
                }
                else if(sdkType.equals("Ohayoo"))
                {
                    clsName = "com.calralix.sdks.ohayoo.AdvertiseImpl";
                }
                else if(sdkType.equals("CalralixAbroad"))
                {
                    clsName = "com.calralix.sdks.adtiming.AdvertiseImpl";                 }
                else if(sdkType.equals("ad4399"))
                {
                    clsName = "com.calralix.sdks.ad4399.AdvertiseImpl";                 }
                else if(sdkType.equals("GroMore"))
                {
                    clsName = "com.calralix.sdks.gromore.AdvertiseImpl";                 }
                else if(sdkType.equals("Taptap"))
                {
                    clsName = "com.calralix.sdks.taptap.AdvertiseImpl";                 }
                else if(sdkType.equals("AppLovin"))
                {
                    clsName = "com.calralix.sdks.applovin.AdvertiseImpl";                 }
                else if(sdkType.equals("DouYing"))
                {
                    clsName = "com.calralix.sdks.douying.AdvertiseImpl";                 }
                else if(sdkType.equals("DMDouYing"))
                {
                    clsName = "com.calralix.sdks.dmdy.AdvertiseImpl";  }
            }
            // Logs sdkType after any adsType override, so the value shown is the one that chose
            // the class.
            Logger.debug(TAG, "genAdvertiseImpl------>adsType:" + sdkType + ", clsName:" + clsName);
            if (clsName != null) {
                Logger.info(TAG, String.format("advertise implementation is %s", clsName));
                try {
                    // The class needs an accessible no-argument constructor and must implement
                    // PlatformSdk; any reflective or cast failure is logged and leaves advertiser
                    // null.
                    advertiser = (PlatformSdk) Class.forName(clsName).newInstance();
                } catch (Exception e) {
                    Logger.exception(TAG, e);
                    advertiser = null;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.exception(TAG, e);
            advertiser = null;
        } finally {
            // Runs after every path, but advertiser is set only after a successful creation and is
            // nulled on each caught failure, so init reaches only a new instance; every caller
            // enters this method only while advertiser is null.
            if(advertiser!= null)
                advertiser.init(context);

        }
    }

    /**
     * 初始化SDK
     */
    private void initSdkImpl(Context context) {
        // Only sdkType is read here; unlike initAdvertiseImpl, a missing or unmatched value falls
        // back to SDKDefaultImpl instead of leaving the field null.
        try {
            String clsName = null;
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String sdkType = info.metaData.getString("sdkType");
            if (sdkType != null) {
                if (sdkType.equals("XianFeng")) {
                    clsName = "com.calralix.sdks.xianfeng.SDKImpl";
                } else if (sdkType.equals("MoreFun")) {
                    clsName = "com.calralix.sdks.morefun.SDKImpl";
                } else if (sdkType.equals("XfTencent")) {
                    clsName = "com.calralix.sdks.xftencent.SDKImpl";
                } else if (sdkType.equals("XfTencentTcg")) {
                    clsName = "com.calralix.sdks.xftencenttcg.SDKImpl";
                } else if (sdkType.equals("YSDK")) {
                    clsName = "com.calralix.sdks.ysdk.SDKImpl";
                } else if (sdkType.equals("XfMultilan")) {
                    clsName = "com.calralix.sdks.xfmultilan.SDKImpl";
                } else if (sdkType.equals("Calralix")) {
                    clsName = "com.calralix.sdks.calralix.SDKImpl";
                }else if(sdkType.equals("Ohayoo")){
                    clsName = "com.calralix.sdks.ohayoo.SDKImpl";
                }else if(sdkType.equals("CalralixAbroad")) {
                    clsName = "com.calralix.sdks.openewabroad.SDKImpl";
                }else if(sdkType.equals("QianGuo")){
                    clsName = "com.calralix.sdks.qianguo.SDKImpl";
                }else if(sdkType.equals("DaMeng")){
                    clsName = "com.calralix.sdks.dameng.SDKImpl";
                }else if(sdkType.equals("DMOversea")) {
                    clsName = "com.calralix.sdks.dmoversea.SDKImpl";
                }else if(sdkType.equals("DouYing")) {
                    clsName = "com.calralix.sdks.douying.XFSDKImpl";
                }else if(sdkType.equals("TFZ")){
                    clsName = "com.calralix.sdks.tfz.SDKImpl";
                }else if(sdkType.equals("DMDY")){
                    clsName = "com.calralix.sdks.dmdy.SDKImpl";
                }
            }
            // Example: sdkType "TFZ" selects com.calralix.sdks.tfz.SDKImpl, while "GroMore", which
            // is accepted for ads, matches no branch here and gets SDKDefaultImpl.
            if (clsName == null) {
                clsName = "com.calralix.game.sdk.SDKDefaultImpl";
            }
            try {
                Class<?> cls = Class.forName(clsName);
                Logger.info(TAG, "sdk impl class = " + clsName);
                // A class that cannot be found, built or cast to GameSdk is replaced by
                // SDKDefaultImpl, and implLoaded records that the replacement happened.
                sdkImpl = (GameSdk) cls.newInstance();
            } catch (Exception e) {
                Logger.exception(TAG, e);
                sdkImpl = new SDKDefaultImpl();
                implLoaded = false;
            } finally {
                // Runs for the loaded class and the fallback alike. The instance is published
                // through DefaultSdk's static fields together with this proxy, then given the
                // context, and only then handed the current bundle, which is null unless setBundle
                // ran earlier.
                DefaultSdk.sdk = sdkImpl;
                DefaultSdk.appInitializer = this;
                sdkImpl.initContext(context);
                sdkImpl.restoreState(getExtras());
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On this path sdkImpl stays null, DefaultSdk is not updated and implLoaded stays
            // true, so the null-guarded methods below become no-ops.
            Log.e(TAG, "sdk type meta not found");
        }
    }

    /**
     * 单例模式
     */
    public static SDKProxy getInstance() {
        // Created on the first call; every later call returns that same object, so all callers
        // share the sdkImpl, advertiser and bundle it holds.
        if (instance == null) {
            instance = new SDKProxy();
        }
        return instance;
    }

    /**
     * 初始化广告
     */
    public boolean initAdvertise(Application application) {
        // Once creation succeeds it is not repeated; a failed attempt is tried again on the next
        // call because advertiser is still null.
        if (advertiser == null) {
            initAdvertiseImpl(application);
        }
        if (advertiser != null) {
            // Returns the advertiser's own isSupported answer; false means either that no ad class
            // was mapped or that the advertiser declined.
            return advertiser.isSupported(application);
        }
        return false;
    }

    /**
     * 分享图片
     */
    public void shareImage(final Activity activity, final int scene, final String message, final String assetPath, final ResultCallback callback) {
        if (sdkImpl != null) {
            sdkImpl.bindPhone(activity,scene,message,assetPath,callback);
        }
    }

    /**
     * 是否游客
     */
    public boolean isTourist(Activity activity) {
        if (sdkImpl != null) {
            // False is returned both when no SDK exists and when isLogin says false; the caller
            // cannot tell these cases apart.
            return sdkImpl.isLogin(activity);
        }
        return false;
    }

    public void shareLink(final Activity activity, final String title, final String link, final ResultCallback callback) {
        if (sdkImpl != null) {
            sdkImpl.verifyIdentity(activity, title, link,callback);
        }
    }

    /**
     * 初始化显示退出弹窗
     */
    public void initOnMainThread(final Activity activity) {
        if (sdkImpl == null) {
            initSdkImpl(activity);
        }
        // The GameSdk call is queued on the main looper and runs after this method returns, even
        // when it is called on the main thread; sdkImpl is read at that later time.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdkImpl.exitGame(activity);
            }
        });
    }

    /**
     * 分享小程序
     */
    public void shareMiniProgram(Activity activity, int scene,String title,String description,String imgAssetPath,String miniProgramAppId,String url,String query, ResultCallback callback) {
        if (sdkImpl != null) {
            sdkImpl.createOrder(activity, scene,title,description,imgAssetPath,miniProgramAppId,url,query,callback);
        }
    }

    /**
     * 登录
     */
    public void login(final Activity activity, final Object loginData, final ErrorCallback callback) {
        if (sdkImpl != null) {
            // sdkImpl is checked now but used later on the main looper; the call is queued even
            // when this method already runs on the main thread.
            new Handler(activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sdkImpl.sendMessage(activity, loginData, callback);
                }
            });
        }
    }

    /**
     * 分享应用
     */
    public void shareApp(Activity activity, int scene,String title,String description,String url, ResultCallback callback) {
        if (sdkImpl != null) {
            sdkImpl.queryPayResult(activity,scene,title,description,url,callback);
        }
    }

    /**
     * 设置标识
     */
    public void onRangersRegister(String type, boolean success) {
        if (sdkImpl != null) {
            sdkImpl.setSwitch(type,success);
        }
    }

    /**
     * 分享视频
     */
    public void shareVideo(Activity activity, final Uri uri, final ResultCallback callback) {
        if (sdkImpl != null) {
            sdkImpl.handleDeepLink(activity,uri,callback);
        }
    }

    public void logout(final Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.onSplashFinish(activity);
        }
    }

    public void setRangersUserId(String id) {
        if (advertiser != null) {
            // The user id goes to the advertiser, not the GameSdk, and is dropped when no
            // advertiser exists.
            advertiser.setUserId(id);
        }
    }

    /**
     * 获取Activity返回结果
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (sdkImpl != null) {
            return sdkImpl.onActivityResult(activity, requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * 退出游戏
     */
    public void exitGame(final Activity activity, final LifecycleCallback listener) {
        // The listener is registered through setLifecycleCallback on the main looper, after this
        // method returns.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdkImpl.setLifecycleCallback(activity, listener);
            }
        });
    }

    /**
     * 应用上下文
     */
    public void attachContext(Application application, Context context) {
        // Builds the GameSdk from the Application when needed, then passes both the Application
        // and the supplied context to attachApplication.
        if (sdkImpl == null) {
            initSdkImpl(application);
        }
        sdkImpl.attachApplication(application, context);
    }

    public void requestAdvertise(String network, StateCallback listener) {
        if (advertiser != null) {
            advertiser.login(network, listener);
        }else {
            // With no advertiser the listener is told false at once, on the calling thread, so the
            // listener must not be null.
            listener.onComplete(false);
        }

    }
    /**
     *
     * 上下文初始化
     */
    public void initWithContext(Activity context,Context app) {
        if (sdkImpl == null) {
            initSdkImpl(context);
        }
        sdkImpl.initWithContext(context,app);
    }

    /**
     *
     * 初始化
     */
    public boolean isReady(Activity activity,CancelCallback listener) {

        // Can create the GameSdk itself, so this may be the first call; the result is whatever
        // showExitDialog returns.
        if (sdkImpl == null) {
            initSdkImpl(activity);
        }

        return sdkImpl.showExitDialog(activity,listener);
    }

    /**
     * 恢复事件
     */
    public void onRestart(Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.onEnterForeground(activity);
        }
    }

    /**
     *
     * 开始统计
     */
    public void onRangersStartTrack() {
        if (sdkImpl != null) {
            sdkImpl.clearCache();
        }

    }

    /**
     *
     * 配置变化回调
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (sdkImpl != null) {
            sdkImpl.onConfigurationChanged(activity,newConfig);
        }
    }

    /**
     * 发送事件
     */
    public void sendEvent(Activity activity, int eventId, JSONObject obj) {
        if (sdkImpl != null) {
            sdkImpl.onEvent(activity,eventId, obj);
        }
    }

    /**
     *
     * 按键
     */
    public void onHomeKey(Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.onBackPressed(activity);
        }
    }

    /**
     * 统计事件
     */
    public void trackEvent(Activity activity, String eventId, JSONObject obj) {
        if (sdkImpl != null) {
            sdkImpl.reportUserAction(activity,eventId, obj);
        }
    }

    /**
     * 设置额外登录参数
     */
    public void reportEnterGame(Activity activity, String userId,String userName,int level,int serverId,String serverName) {
        if (sdkImpl != null) {
            sdkImpl.setExtraParams(activity, userId, userName,  level,  serverId, serverName);
        }
    }

    public void verifyFatigue(Activity activity, JsonCallback callback) {
        if (sdkImpl != null) {
            sdkImpl.getAchievements(activity, callback);
        }
    }

    public void onResume(Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.onResume(activity);
        }
        // The GameSdk is resumed before the advertiser; onStart and onPause use the same order.
        if (advertiser != null) {
            advertiser.onResume(activity);
        }
    }

    public void xhExit(Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.hideSplash(activity);
        }

    }

    /**
     * 显示排行榜
     */
    public void onAppCreate(Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.showLeaderboard(activity);
        }
    }

    public String getGameId(Activity activity) {
        if (sdkImpl != null) {
            return sdkImpl.getAccountName(activity);
        }
        // Returns an empty string rather than null when no SDK exists; getPackageId, getOaid and
        // getConfig do the same.
        return "";
    }

    public void reportLevelUp(Activity activity, String userId,String userName,int level,int serverId,String serverName) {
        if (sdkImpl != null) {
            sdkImpl.setGameParams(activity, userId, userName, level, serverId, serverName);
        }
    }

    public void setUserInfo(Activity activity, String userId) {
        if (sdkImpl != null) {
            sdkImpl.openUrl(activity, userId);
        }
    }

    /**
     * 处理新Intent
     */
    public void handleIntent(Activity activity, Intent intent) {
        if (sdkImpl != null) {
            sdkImpl.handleIntent(activity, intent);
        }
    }

    public void openAdCenter(Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.preloadAd(activity);
        }

    }

    /**
     * 设置游戏额外参数
     */
    public void reportCreateRole(Activity activity, String userId,String userName,int level,int serverId,String serverName) {
        if (sdkImpl != null) {
            sdkImpl.setGameInfo(activity,userId,userName,level,serverId,serverName);
        }
    }

    /**
     * 获取包ID
     */
    public String getPackageId(Activity activity) {
        if (sdkImpl != null) {
            return sdkImpl.getToken(activity);
        }
        return "";
    }

    /**
     * 启动新Intent
     */
    public void onNewIntent(Activity activity, Intent intent) {
        if (sdkImpl != null) {
            sdkImpl.onNewIntent(activity, intent);
        }
    }

    /**
     * 提交订单
     */
    public void submitOrder(Activity activity,String channel, String userId, String tradeNo, int amount, String type, String contentId, String name, String serverId, String serverName, String roleId, String roleName, int roleLevel) {
        if (sdkImpl != null) {
            sdkImpl.submitOrder(activity,channel,userId,tradeNo,amount,type,contentId,name,serverId,serverName,roleId,roleName,roleLevel);
        }
    }

    /**
     * 前台事件
     */
    public void onStart(Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.onStart(activity);
        }
        if (advertiser != null) {
            advertiser.onStart(activity);
        }
    }

    public void xhRegister(Activity activity, String channel, boolean success, String userId) {
        if (sdkImpl != null) {
            sdkImpl.showFloatWindow(activity, channel, success, userId);
        }

    }

    /**
     *
     * 权限请求结果
     */
    public void onRequestPermissionsResult(Activity activity, final int requestCode, String[] permissions, int[] grantResults) {
        // Can create the GameSdk itself, so a permission result that arrives before any other
        // setup call still reaches an SDK.
        if (sdkImpl == null) {
            initSdkImpl(activity);
        }
        // Any exception from the SDK's handler is logged and not rethrown, so the Activity
        // callback returns normally.
        try
        {
            sdkImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        catch (Exception ex)
        {
            Logger.exception(TAG, ex);
        }
    }

    public void reportRole(Activity activity, String roleId, String roleName, int roleLevel, String serverId, String serverName, int vipLevel, int type) {
        if (sdkImpl != null) {
            sdkImpl.submitRoleData(activity, roleId, roleName, roleLevel, serverId, serverName, vipLevel, type);
        }
    }

    public void onRestartGame(Activity context) {
        if (sdkImpl != null) {
            sdkImpl.showSplash(context);
        }
    }

    /**
     * 状态事件
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (sdkImpl != null) {
            sdkImpl.onCreate(activity, savedInstanceState);
        }
    }

    public void onPause(Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.onPause(activity);
        }

        if (advertiser != null) {
            advertiser.onPause(activity);
        }
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        if (sdkImpl != null) {
            sdkImpl.onSaveState(activity, outState);
        }

    }

    public void onDestroy(Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.onAppExit(activity);
        }
    }

    /**
     * 登出事件
     */
    public void onExitAccount(Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.logout(activity);
        }
    }

    public void applyWindowParams(Activity activity, final WindowManager.LayoutParams layoutParams) {
        if (sdkImpl != null) {
            sdkImpl.applyWindowParams(activity, layoutParams);
        }
    }

    /**
     * 设置全屏
     */
    public void setFullScreen(Activity activity, final boolean fullScreen) {
        if (sdkImpl != null) {
            sdkImpl.setFullScreen(activity, fullScreen);
        }
    }

    public void initMomentScene(Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.onPostCreate(activity);
        }
    }

    /**
     * 初始化
     */
    @Override
    public void init(Application app) {
        // Entry point through AppInitializer: the GameSdk is set up before the advertiser, and
        // each is attempted only while still null, so repeated calls do nothing more once both
        // exist.
        if (sdkImpl == null) {
            initSdkImpl(app);
        }
        if (advertiser == null) {
            initAdvertiseImpl(app);
        }
    }

    public void onAdvertiserStop(Activity activity) {
        if (advertiser != null) {
            advertiser.onStop(activity);
        }
    }

    public void accountLogOff(Activity activity, String userId, String roleId, TextCallback callback) {
        if (sdkImpl != null) {
            sdkImpl.getSmsCode(activity, userId, roleId, callback);
        }

    }

    /**
     * 打开小程序
     */
    public void openMiniProgram(Activity activity, String path, String miniProgramAppId, ResultCallback callback) {
        if (sdkImpl != null) {
            sdkImpl.queryOrder(activity, path, miniProgramAppId, callback);
        }
    }

    public void bindAccount(Activity activity, BindCallback callback) {
        if (sdkImpl != null) {
            sdkImpl.bindAccount(activity, callback);
        }else {
            // Without an SDK the callback still gets an answer: failure, a message saying the SDK
            // is not yet initialized, and null data.
            callback.onResult(false,"SDK还未初始化",null);
        }
    }

    public void openMoment(Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.onDestroy(activity);
        }

    }

    public void closeMoment(Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.onRestart(activity);
        }

    }

    public void showGameCenterAchievement(Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.onLowMemory(activity);
        }
    }

    /**
     * 请求权限
     */
    public void grantPermissions(final Activity activity) {
        try {
                // Both objects receive their application or base context on every call, before any
                // permission logic.
                if (sdkImpl != null) {
                    sdkImpl.initApplication(activity.getApplication());
                }
                if (advertiser != null) {
                    advertiser.attachBaseContext(activity);
                }
                // If sdkImpl is null this line throws, and the catch at the end only logs it, so
                // showAd is not reached.
                String[] permissions = sdkImpl.getPermissions();
                if (permissions != null && permissions.length > 0) {
                    Logger.debug(TAG, "Grant permission before!");

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // Reads the time of the last prompt, which the save step below stores under
                    // the "permission" preferences in the formatter's pattern.
                    String strLastGrantTime = PermissionMgr.getInstance().readPref(activity, "permission", "lastGrantTime");
                    if (strLastGrantTime != null && !strLastGrantTime.isEmpty()) {
                        Logger.debug(TAG, "strLastGrantTime: " + strLastGrantTime);
                    }

                    Date now = new Date();

                    if (strLastGrantTime != null && !strLastGrantTime.isEmpty()) {
                        // A stored value that does not match the pattern throws ParseException,
                        // which the catch logs, and showAd is then not called.
                        Date lastGrantTime = formatter.parse(strLastGrantTime);
                        // The window is 24*60*60*1000 = 86,400,000 ms. A stored time 23 hours ago
                        // gives 82,800,000 ms, which is inside the window, so no prompt is shown
                        // and showAd runs straight away. 25 hours ago gives 90,000,000 ms, so the
                        // prompt is requested again. Exactly 24 hours still counts as inside.
                        if ((now.getTime() - lastGrantTime.getTime()) <= (24 * 60 * 60 * 1000)) {
                            Logger.debug(TAG, "now - strLastGrantTime < 24");
                            sdkImpl.showAd(activity, permissionListener);
                            return;
                        }
                    }
                    Logger.debug(TAG, "Grant permission!");

                    // showAd is called from both outcomes, so the flow continues whether or not
                    // the user grants; the request flags come from the GameSdk's type.
                    PermissionMgr.getInstance().buildRequest(permissions).setCallback(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            super.onGranted();

                            sdkImpl.showAd(activity, permissionListener);
                        }

                        @Override
                        public void onDenied() {
                            super.onDenied();

                            sdkImpl.showAd(activity, permissionListener);
                        }

                    }).setFlags(sdkImpl.getSdkType()).request();

                    // The timestamp is saved as soon as request returns, not from the callbacks,
                    // so a denied prompt also holds off the next one for 24 hours.
                    Map<String, String> prefs = new HashMap<>();
                    prefs.put("lastGrantTime", formatter.format(new Date()));
                    PermissionMgr.getInstance().savePrefs(activity, "permission", prefs);
                } else {
                    // No declared permissions means no prompt and no stored timestamp; showAd runs
                    // directly.
                    sdkImpl.showAd(activity, permissionListener);
                }
        } catch (Exception ex) {
            Logger.debug(TAG, ex.getLocalizedMessage());
        }
    }

    public void fetchMomentNotification(Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.onEnterBackground(activity);
        }
    }

    public void notifyActivity(Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.initSdk(activity);
        }
    }

    public void openAppComment(Activity activity, LoginResultCallback callback) {
        if (sdkImpl != null) {
            sdkImpl.checkUpdate(activity, callback);
        }

    }

    /**
     * 请求购买
     */
    public void requestPurchase(Activity activity, int price, int count, String productId, JSONObject payInfo, PaymentCallback callback) {
        if (sdkImpl != null) {
            sdkImpl.requestPayment(activity, price, count, productId, payInfo, callback);
        }else {
            // Without an SDK the payment callback gets an error message at once.
            callback.onError("SDK not initialized");
        }

    }

    /**
     * 事件上报
     */
    public void reportExtraEvent(Activity activity, JSONObject params) {
        if (sdkImpl != null) {
            sdkImpl.submitGameData(activity, params);
        }
    }

    /**
     * 获取数据
     */
    public JSONObject getUserData(Activity activity) {
        if (sdkImpl != null) {
            return sdkImpl.getDeviceInfo();
        }
        // Null here, unlike the string getters, which return an empty string.
        return null;
    }

    /**
     * 预加载广告
     */
    public void preloadAdvertise(Activity activity, JSONObject adInfo, StateCallback callback) {
        if (advertiser == null) {
            initAdvertiseImpl(activity);
        }
        // If no advertiser can be built, the request is dropped and the callback is never called.
        if (advertiser == null) {
            return;
        }
        // Posting defers the work to the main thread, where PreloadTask handles any permission
        // prompt before the advertiser call.
        new Handler(activity.getMainLooper()).post(new PreloadTask(this, activity, adInfo, callback));
    }

    public void publishMoment(Activity activity, String content, String imagePaths) {
        if (sdkImpl != null) {
            sdkImpl.openWebPage(activity, content,imagePaths);
        }
    }

    /**
     * 获取额外配置数据
     */
    public Bundle getExtras() {
        // Returns the Bundle last given to setBundle, or null before any call.
        return bundle;
    }

    /**
     * 配置参数
     */
    public void onRangersPurchase(String type, String name, String contentId, int number, String channel, String currency, int amount, boolean success) {
        if (sdkImpl != null) {
            sdkImpl.recordOrder(type, name, contentId, number, channel, currency, amount, success);
        }
    }

    /**
     * 获取可选辅助设备识别符
     */
    public String getOaid() {
        if (sdkImpl != null) {
            return sdkImpl.getOAID();
        }
        return "";
    }

    /**
     * 读取数据
     */
    public void fetchData(String version, ListCallback callback) {
        if (sdkImpl != null) {
            sdkImpl.queryProducts(version,callback);
        }else {
            // Without an SDK the callback receives null, not an empty list.
            callback.onList(null);
        }
    }

    /**
     * 获取推送ID
     */
    public void getPushCid(StringCallback callback) {
        if (sdkImpl != null) {
            sdkImpl.setErrorCallback(callback);
        }
    }

    public void handleLogout(Activity activity, CompleteCallback callback) {
        if (sdkImpl != null) {
            sdkImpl.setCompleteCallback(activity,callback);
        }
    }

    /**
     * 查询数据
     */
    public String getConfig(Activity activity, String key) {
        if (sdkImpl != null) {
            return sdkImpl.getChannelParam(key);
        }
        return "";
    }

    /**
     * 启用Debug模块
     */
    public void onRangersLogin(String type, boolean success) {
        if (sdkImpl != null) {
            sdkImpl.setLogEnabled(type, success);
        }
    }

    /**
     * 获取加载状态
     */
    public boolean isImplLoaded() {
        // Also true when sdkImpl was never created, so it only signals whether the fallback class
        // replaced the configured one.
        return implLoaded;
    }

    /**
     *
     * 数据回调
     */
    public void handleLogin(Activity activity, DataCallback callback) {
        if (sdkImpl != null) {
            sdkImpl.setDataCallback(activity, callback);
        }
    }

    public void setPermissionListener(Activity activity, ActionCallback listener) {
        // Builds both objects first if they are missing, so this call can also serve as setup.
        if (sdkImpl == null) {
            initSdkImpl(activity);
        }
        if (advertiser == null) {
            initAdvertiseImpl(activity);
        }
        // Only the first listener is kept and later calls never replace it, though a null argument
        // leaves the slot open for a later call. grantPermissions and checkPermissions pass this
        // field on, so they see null until this has been called.
        if (permissionListener == null) {
            permissionListener = listener;
        }
    }

    /**
     * 事件发送
     */
    public void sendData(String event, JSONObject params) {
        if (sdkImpl != null) {
            sdkImpl.reportEvent(event, params);
        }
    }


    public void checkPermissions(Activity activity) {
        if (sdkImpl != null) {
            // Passes the listener kept by setPermissionListener, which may still be null.
            sdkImpl.setAdCallback(activity, permissionListener);
        }
    }

    public void requestProducts(Activity activity, String[] productIds, ObjectResultCallback callback) {
        if (sdkImpl != null) {
            sdkImpl.requestPermissions(activity, productIds, callback);
        }
    }


    public void initMoment(Activity context, CodeCallback callback) {
        if (sdkImpl != null) {
            sdkImpl.setCodeCallback(context,callback);
        }
    }

    /**
     * 语言设置
     */
    public void setLanguage(String language) {
        if (sdkImpl != null) {
            sdkImpl.setLanguage(language);
        }
    }

    public void onStop(Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.onStop(activity);
        }
    }

    /**
     *
     * 保存额外数据
     */
    public void setBundle(Bundle bundle) {
        // Only a Bundle set before the GameSdk is created reaches restoreState; a later one is
        // seen only through getExtras.
        this.bundle = bundle;
    }

    public void openAccountCenter(Activity activity) {
        if (sdkImpl != null) {
            sdkImpl.onShow(activity);
        }
    }

    /**
     * 设置屏幕方向
     */
    public void setPreferredLanguage(Activity activity, int language) {
        if (sdkImpl != null) {
            sdkImpl.setScreenMode(activity, language);
        }
    }

    public void checkAdReady(String slotId, StateCallback listener) {
        if (advertiser != null) {
            advertiser.share(slotId, listener);
        }else {
            // Without an advertiser the listener receives false and 0 at once, on the calling
            // thread.
            listener.onStatusChanged(false,0);
        }
    }

    public void setPushSilentTime(Activity activity, int begin, int duration) {

    }

    public void isBindEmail(Activity activity, boolean isBoxHide, PayResultCallback callback) {
        if (sdkImpl != null) {
            sdkImpl.getUserInfo(activity, isBoxHide,callback);
        }
    }

    public void shareByParam(Activity activity, JSONObject params, ResultCallback callback) {
        // With no SDK the callback is never called.
        if (sdkImpl != null) {
            sdkImpl.queryPurchase(activity, params,callback);
        }
    }
}
