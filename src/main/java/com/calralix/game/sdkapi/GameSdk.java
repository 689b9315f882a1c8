/*
 * Declares the whole game SDK bridge contract as one interface: lifecycle-style hooks taking an
 * Activity, application and context setup, login and account binding, orders and payments, ads,
 * splash and web UI, event reporting, and configuration setters. Most outcomes come back through
 * this package's callback classes rather than return values, so each implementation decides when,
 * and on which thread, a callback fires. DefaultSdk has methods with matching names whose bodies
 * are empty or fail at once, and DefaultSdk.sdk holds a GameSdk reference, but DefaultSdk does not
 * declare that it implements this interface.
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

public interface GameSdk {

    /**
     * Looks up a string by key; DefaultSdk's method of the same name gives an empty string for
     * every key.
     */
    public String getChannelParam(String key);

    /**
     * Synchronous check that returns a boolean instead of using a callback.
     */
    public boolean isLogin(Activity activity);

    public void showLeaderboard(Activity activity);

    public void onStart(Activity activity);

    public void onSplashFinish(Activity activity);

    public void onPause(Activity activity);

    public void onPostCreate(Activity activity);

    public void onDestroy(Activity activity);

    /**
     * Receives the new Configuration together with the Activity it applies to.
     */
    public void onConfigurationChanged(Activity activity, Configuration config);

    public void onNewIntent(Activity activity, Intent intent);

    public void hideSplash(Activity activity);

    public void onCreate(Activity activity, Bundle savedInstanceState);

    public void onSaveState(Activity activity, Bundle data);

    public void onStop(Activity activity);

    /**
     * Replies through LoginResultCallback, whose onResult carries a success flag and a JSONObject.
     */
    public void checkUpdate(Activity activity, LoginResultCallback cb);

    public void onResume(Activity activity);

    /**
     * Takes the request code and the two parallel arrays in the framework's shape, where
     * grantResults[i] belongs to permissions[i].
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    public void onRestart(Activity activity);

    /**
     * Returns a boolean; DefaultSdk's method of the same name always gives false.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public void onBackPressed(Activity activity);

    public void onLowMemory(Activity activity);

    public void initContext(Context context);

    public void attachApplication(Application application, Context context);

    /**
     * setExtraParams, setGameParams and setGameInfo each take an Activity, two strings, two ints
     * and a string; in DefaultSdk all three write the same five fields.
     */
    public void setExtraParams(Activity activity, String appId, String appKey, int gameVersion, int gameMode, String channel);

    /**
     * The login type is a plain int, and no constants for it are declared here.
     */
    public void login(Activity activity, int loginType);

    public void logout(Activity activity);

    public void showSplash(Activity activity);

    public void showAgreement(Activity activity);

    public void setGameParams(Activity activity, String appKey, String appId, int gameVersion, int gameMode, String channel);

    public void submitGameData(Activity activity, JSONObject data);

    public void handleIntent(Activity activity, Intent intent);

    public void setCompleteCallback(Activity activity, CompleteCallback callback);

    /**
     * Results arrive as a JSONArray through ListCallback.onList.
     */
    public void queryProducts(String productId, ListCallback callback);

    public void verifyIdentity(Activity activity, String name, String id, ResultCallback callback);

    public void reportEvent(String payload1, JSONObject payload2);

    /**
     * The amount is passed as a String, not a number, and the outcome returns through
     * ResultCallback.
     */
    public void createOrder(Activity activity, int paymentType, String token, String orderId, String cpOrderId, String platformOrderId, String amount, String currency, ResultCallback callback);

    public void queryOrder(Activity activity, String orderId, String token, ResultCallback callback);

    public String getAccountName(Activity activity);

    public void showAd(Activity activity, ActionCallback callback);

    public void onEnterBackground(Activity activity);

    public void onEnterForeground(Activity activity);

    public void reportUserAction(Activity activity, String action, JSONObject arg);

    public void bindPhone(Activity activity, int phonePrefix, String phoneNumber, String verificationCode, ResultCallback callback);

    public void getSmsCode(Activity activity, String phone, String country, TextCallback callback);

    public void queryPurchase(Activity activity, JSONObject data, ResultCallback callback);

    /**
     * Takes twelve positional values after the Activity, ten strings and two ints, and no
     * callback, so nothing reports completion.
     */
    public void submitOrder(Activity activity, String gameOrderId, String platformOrderId, String token, int price, String currency, String userId, String userName, String serverId, String serverName, String productId, String productName, int serverType);

    /**
     * Delivers a PayOrder through PaymentCallback.onOrder, or a message through onError.
     */
    public void requestPayment(Activity activity, int roleLevel, int price, String productId, JSONObject extraData, PaymentCallback callback);

    public void submitRoleData(Activity activity, String roleId, String roleName, int vipLevel, String userId, String serverId, int accountType, int role);

    public void handleDeepLink(Activity activity, Uri data, ResultCallback callback);

    public String getOAID();

    public void onAppLaunch(Context context);

    public void initApplication(Application application);

    public void applyWindowParams(Activity activity, WindowManager.LayoutParams params);

    public void setFullScreen(Activity activity, boolean fullScreen);

    /**
     * Returns a JSONObject directly instead of through a callback.
     */
    public JSONObject getDeviceInfo();

    public void onAppExit(Activity activity);

    public String getToken(Activity activity);

    public void onEvent(Activity activity, int type, JSONObject param);

    /**
     * Integer that identifies the implementation; DefaultSdk's version gives -1.
     */
    public int getSdkType();

    public void preloadAd(Activity activity);

    public void recordOrder(String orderId, String productName, String currencyCode, int amount, String paymentMethod, String tag, int status, boolean success);

    public void setSwitch(String key, boolean value);

    public void setGameInfo(Activity activity, String appKey, String gameKey, int env, int channel, String extra);

    public void getUserInfo(Activity activity, boolean refresh, PayResultCallback callback);

    public void initWithContext(Activity activity, Context context);

    /**
     * msg is typed as Object, so an implementation has to check its runtime type.
     */
    public void sendMessage(Activity activity, Object msg, ErrorCallback errorCallback);

    public void getAchievements(Activity activity, JsonCallback callback);

    /**
     * LifecycleCallback has start, stop and destroy hooks; DefaultSdk's method of the same name
     * fires onDestroy at once.
     */
    public void setLifecycleCallback(Activity activity, LifecycleCallback callback);

    public void setDataCallback(Activity activity, DataCallback callback);

    public void setAdCallback(Activity activity, ActionCallback callback);

    public void bindAccount(Activity activity, BindCallback callback);

    public void setScreenMode(Activity activity, int mode);

    public void onAppPause(Activity activity);

    public void setLanguage(String language);

    public void onShow(Activity activity);

    /**
     * The outcome returns through ResultCallback as a success flag plus a JSONObject.
     */
    public void queryPayResult(Activity activity, int paymentChannel, String orderId, String token, String platformOrderId, ResultCallback callback);

    public void showUserCenter(Activity activity);

    public void setErrorCallback(StringCallback callback);

    /**
     * May return null, as the annotation states, so callers must check before iterating.
     */
    @Nullable
    public String[] getPermissions();

    public void setLogEnabled(String key, boolean value);

    public void clearCache();

    public void openWebPage(Activity activity, String url, String title);

    /**
     * Returns a boolean synchronously and also takes a CancelCallback whose onCancel the
     * implementation may fire.
     */
    public boolean showExitDialog(Activity activity, CancelCallback callback);

    public void openUrl(Activity activity, String url);

    public void showFloatWindow(Activity activity, String text, boolean enabled, String tag);

    public void restoreState(Bundle state);

    public void exitGame(Activity activity);

    public void initSdk(Activity activity);

    /**
     * The outcome arrives through ObjectResultCallback: onSuccess with a JSONObject, or onFailure
     * with nothing.
     */
    public void requestPermissions(Activity activity, String[] permissions, ObjectResultCallback callback);

    public void setCodeCallback(Activity activity, CodeCallback callback);
}
