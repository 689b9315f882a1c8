/*
 * Supplies a do-nothing base for the SDK bridge: lifecycle, login, ad and window hooks have empty
 * bodies, getters return empty strings, false, -1, an empty object or null, and many request
 * methods answer their callback at once with a failure. Its only state is five game-identity
 * fields, written identically by setExtraParams, setGameParams and setGameInfo, plus the complete
 * and data callbacks kept by their setters. The class has GameSdk's method names but does not
 * declare that it implements GameSdk, so real behavior comes only from overriding methods in a
 * subclass. Callbacks that are invoked here are dereferenced directly, so passing null throws
 * NullPointerException.
 */
package com.calralix.game.sdkapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class DefaultSdk {
	
    /**
     * Static, so every instance and caller in the process shares one GameSdk reference, which
     * stays null until something assigns it.
     */
    public static GameSdk sdk;
    /**
     * Also static and shared process-wide, and null until assigned.
     */
    public static AppInitializer appInitializer;

    /**
     * Set by setCompleteCallback; nothing in this class calls it, but it is protected, so a
     * subclass can.
     */
    protected CompleteCallback completeCallback;
    /**
     * Set by setDataCallback; as with completeCallback, this class never calls it.
     */
    protected DataCallback dataCallback;
    /**
     * The int fields stay 0 and the string fields stay null until setExtraParams, setGameParams or
     * setGameInfo runs.
     */
    protected int appVersion;
    protected int appMode;
    protected String appId;
    protected String appKey;
    protected String appChannel;
    public DefaultSdk() {
    }

    public void initSdk(Activity activity) {}

    public void handleIntent(Activity activity, Intent intent) {
    }


    /**
     * Reports failure with null data synchronously on the caller's thread; the query, order,
     * bind-phone and deep-link methods below do the same.
     */
    public void verifyIdentity(Activity activity, String name, String id, ResultCallback callback) {
        callback.onResult(false, null);
    }

    /**
     * Fixed -1; no field backs this value.
     */
    public int getSdkType() {
        return -1;
    }

    /**
     * Builds a new empty object on every call, so keys a caller adds are seen by no other caller.
     */
    public JSONObject getDeviceInfo() {
        return new JSONObject();
    }

    public void queryPurchase(Activity activity, JSONObject data, ResultCallback callback) {
        callback.onResult(false, null);
    }

    /**
     * Returns an empty string rather than null, as getChannelParam, getToken and getAccountName
     * also do, so callers get a non-null value.
     */
    public String getOAID() {
        return "";
    }

    public void queryOrder(Activity activity, String orderId, String token, ResultCallback callback) {
        callback.onResult(false, null);
    }

    public void queryPayResult(Activity activity, int paymentChannel, String productId, String orderId, String token, ResultCallback callback) {
        callback.onResult(false, null);
    }

    public String getChannelParam(String key) {
        return "";
    }

    public void onAppPause(Activity activity) {
    }

    public void setLanguage(String language) {

    }

    public void onStop(Activity activity) {
    }

    public void showUserCenter(Activity activity) {
    }


    /**
     * Ignores every order field and fails the listener at once with null data.
     */
    public void createOrder(Activity activity, int paymentType, String token, String orderId, String cpOrderId, String platformOrderId, String amount, String currency, ResultCallback listener) {
        listener.onResult(false, null);
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    /**
     * Always false, whatever the codes or data are.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void setScreenMode(Activity activity, int mode) {
    }

    public void onRestart(Activity activity) {
    }

    public void reportUserAction(Activity activity, String eventType, JSONObject data) {
    }

    public void applyWindowParams(Activity activity, WindowManager.LayoutParams params) {
    }

    public void onStart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }


    public void onBackPressed(Activity activity) {
    }

    public void onLowMemory(Activity activity) {
    }

    public void initContext(Context context) {
    }

    public void attachApplication(Application application, Context context) {
    }

    public void onEnterBackground(Activity activity) {
    }

    public void onEnterForeground(Activity activity) {
    }


    public void onEvent(Activity activity, int eventType, JSONObject eventData) {
    }

    public void onAppLaunch(Context context) {
    }

    public void onAppExit(Activity activity) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void initApplication(Application application) {
    }

    public void setFullScreen(Activity activity, boolean fullscreen) {
    }

    public void preloadAd(Activity activity) {
    }
    /**
     * Never calls the callback, so neither onError nor onData ever fires.
     */
    public void sendMessage(Activity activity, Object obj, ErrorCallback callback) {
    }

    /**
     * Stores the five values as given. setGameParams and setGameInfo perform the same assignments,
     * so whichever of the three runs last wins: setExtraParams(a, "id1", ...) followed by
     * setGameInfo(a, "id2", ...) leaves appId as "id2".
     */
    public void setExtraParams(Activity activity, String appId, String appKey, int gameVersion, int gameMode, String channelKey) {
        this.appId = appId;
        this.appKey = appKey;
        this.appVersion = gameVersion;
        this.appMode = gameMode;
        this.appChannel = channelKey;
    }

    /**
     * Never invokes the callback, so no user info is ever delivered.
     */
    public void getUserInfo(Activity activity, boolean refresh, PayResultCallback callback) {
    }

    public void setGameParams(Activity activity, String appId, String appKey, int gameVersion, int gameMode, String channelKey) {
        this.appId = appId;
        this.appKey = appKey;
        this.appVersion = gameVersion;
        this.appMode = gameMode;
        this.appChannel = channelKey;
    }

    public void setLogEnabled(String appId, boolean enabled) {
    }

    public void logout(Activity activity) {
    }



    public void showAgreement(Activity activity) {
    }

    public void setSwitch(String key, boolean val) {
    }

    public void recordOrder(String gameRoleId, String gameCode, String platform, int time, String orderId, String extra, int payWay, boolean status) {
    }

    public void initWithContext(Activity activity, Context context) {
    }

    public void submitOrder(Activity activity, String gameRoleId, String gameCode, String platform, int amount, String currency, String actId, String gameName, String orderId, String payTime, String token, String extra, int payWay) {

    }

    /**
     * Reports no logged-in user for any activity.
     */
    public boolean isLogin(Activity activity) {
        return false;
    }

    public String getToken(Activity activity) {
        return "";
    }

    /**
     * Passes null, not an empty JSONArray, so any onList override must handle null.
     */
    public void queryProducts(String productId, ListCallback callback) {
        callback.onList(null);
    }

    public void login(Activity activity, int loginType) {

    }

    public void submitGameData(Activity activity, JSONObject info) {

    }

    /**
     * Replaces any earlier callback, so only the most recent one is kept.
     */
    public void setCompleteCallback(Activity activity, CompleteCallback callback) {
        completeCallback = callback;
    }

    public void restoreState(Bundle savedInstanceState) {
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void submitRoleData(Activity activity, String roleId, String roleName, int roleLevel, String serverId, String serverName, int vipLevel, int roleType) {
    }

    public void reportEvent(String type, JSONObject data) {
		
    }

    public String getAccountName(Activity activity) {
        return "";
    }

    public void setGameInfo(Activity activity, String appId, String appKey, int gameVersion, int gameMode, String channelKey) {
        this.appId = appId;
        this.appKey = appKey;
        this.appVersion = gameVersion;
        this.appMode = gameMode;
        this.appChannel = channelKey;
    }

    /**
     * Fails at once through onFailure without showing anything.
     */
    public void showAd(Activity activity, ActionCallback callback) {
        callback.onFailure();
    }

    public void hideSplash(Activity activity) {
        // Default implementation
    }

    /**
     * Fails with a fixed Chinese message saying binding is not supported, and null data.
     */
    public void bindAccount(Activity activity, BindCallback callback) {
        callback.onResult(false, "不支持绑定功能", null);
    }

    /**
     * Null rather than an empty array, so callers must check before iterating.
     */
    @Nullable
    public String[] getPermissions() {
        return null;
    }

    public void clearCache() {
    }

    /**
     * The uri is not examined; the callback receives failure and null data.
     */
    public void handleDeepLink(Activity activity, Uri uri, ResultCallback callback) {
        callback.onResult(false, null);
    }

    public void getSmsCode(Activity activity, String phone, String country, TextCallback callback) {
        // Default implementation
    }

    public void onNewIntent(Activity activity, Intent intent) {
        // Default implementation
    }

    public void onShow(Activity activity) {
        // Default implementation
    }

    public void showLeaderboard(Activity activity) {
        // Default implementation
    }

    /**
     * Calls neither onError nor onOrder, so a payment request gets no reply.
     */
    public void requestPayment(Activity activity, int paymentChannel, int transactionType, String productId, JSONObject args, PaymentCallback callback) {
        // Default implementation
    }

    public void getAchievements(Activity activity, JsonCallback callback) {
        // Default implementation
    }

    public void onSplashFinish(Activity activity) {
        // Default implementation
    }

    /**
     * Replaces any earlier data callback.
     */
    public void setDataCallback(Activity activity, DataCallback callback) {
        dataCallback = callback;
    }

    public void bindPhone(Activity activity, int phonePrefix, String phoneNumber, String verificationCode, ResultCallback callback) {
        callback.onResult(false, null);
    }

    public void showSplash(Activity activity) {
        // Default implementation
    }

    public void openUrl(Activity activity, String url) {
        // Default implementation
    }

    public void openWebPage(Activity activity, String url, String title) {
        // Default implementation
    }

    /**
     * Returns false without ever calling the cancel callback.
     */
    public boolean showExitDialog(Activity activity, CancelCallback callback) {
        return false;
    }

    public void showFloatWindow(Activity activity, String text, boolean enabled, String tag) {
        // Default implementation
    }

    public void onConfigurationChanged(Activity activity, Configuration config) {
        // Default implementation
    }

    /**
     * Fails at once through onFailure, and no system permission request is made.
     */
    public void requestPermissions(Activity activity, String[] permissions, ObjectResultCallback callback) {
        callback.onFailure();
    }

    public void onSaveState(Activity activity, Bundle outState) {
        // Default implementation
    }

    public void setAdCallback(Activity activity, ActionCallback callback) {
        // Default implementation
    }

    public void onPostCreate(Activity activity) {
        // Default implementation
    }

    public void setCodeCallback(Activity activity, CodeCallback callback) {
        // Default implementation
    }

    /**
     * Fires onDestroy during registration, before returning, and keeps no reference to the
     * callback, so onStart and onStop never fire.
     */
    public void setLifecycleCallback(Activity activity, LifecycleCallback callback) {
        callback.onDestroy();
    }

    public void setErrorCallback(StringCallback callback) {
        // Default implementation
    }

    public void exitGame(Activity activity) {
        // Default implementation
    }

    /**
     * The callback is never invoked.
     */
    public void checkUpdate(Activity activity, LoginResultCallback callback) {
        // Default implementation
    }
}
