/*
 * Binds the host's GameSdk hooks to TapTap services according to what each method calls. showAd
 * initializes TapBootstrap from manifest meta-data and starts an OAID lookup. sendMessage logs in
 * with TapTap and returns a LoginResult, onSplashFinish logs out, and getDeviceInfo reads the
 * current user. Several lifecycle hooks drive TapMoment and the update check. The only state kept
 * is the OAID, which getOAID returns once the lookup has delivered it.
 */
package com.calralix.sdks.taptap;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.calralix.game.sdkapi.ActionCallback;
import com.calralix.game.sdkapi.CodeCallback;
import com.calralix.game.sdkapi.DefaultSdk;
import com.calralix.game.sdkapi.ErrorCallback;
import com.calralix.game.sdkapi.GameSdk;
import com.calralix.game.sdkapi.LoginResult;
import com.tapsdk.bootstrap.Callback;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tapsdk.moment.TapMoment;
import com.taptap.services.update.TapUpdate;
import com.taptap.services.update.TapUpdateCallback;
import com.tds.common.entities.TapConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKImpl extends DefaultSdk implements GameSdk {

    private String TAG = "TaptapSDK";
    /**
     * Stays empty until the OAID callback fires, and may then become null if the lookup found no
     * id.
     */
    private String oaid = "";
    @Override
    public void onBackPressed(Activity activity){
        // Runs the TapTap update check on back press; a cancel does nothing.
        TapUpdate.updateGame(activity, new TapUpdateCallback() {
            @Override
            public void onCancel() {

            }
        });
    }

    // 关闭动态
    @Override
    public void onRestart(Activity activity) {
        TapMoment.close();
    }


    // 获取动态通知
    @Override
    public void onEnterBackground(Activity activity) {
        TapMoment.fetchNotification();
    }


    // 发布动态，imagePaths 为逗号分隔的列表
    @Override
    public void openWebPage(Activity activity,String content,String imagePaths){
        // String.split drops trailing empty strings, so "a.png,b.png," gives two paths, while
        // "a.png,,b.png" keeps an empty middle entry.
        TapMoment.publish(TapMoment.ORIENTATION_PORTRAIT,imagePaths.split(","),content);
    }

    @Override
    public void showAd(Activity activity, ActionCallback callback) {

        try {
            // Client id, token and server URL come from manifest meta-data under these keys. The
            // callback hears success after the init, and failure when the package lookup fails.
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null for an absent key, and that null is passed on to the
            // config builder.
            String tapTapClientId = info.metaData.getString("TapTapClientId");
            Log.e(TAG, "tapTapClientId: " + tapTapClientId);
            String tapTapClientToken = info.metaData.getString("TapTapClientToken");
            String tapTapServerUrl = info.metaData.getString("TapTapServerUrl");
            TapBootstrap.init(activity, new TapConfig.Builder()
                    .withAppContext(activity)
                    .withClientId(tapTapClientId)
                    .withClientToken(tapTapClientToken)
                    .withServerUrl(tapTapServerUrl)
                    .withRegionType(0)
                    .build());
            Log.e(TAG, "taptap-sdk init success!");
            // Success is reported before the OAID lookup starts, so getOAID may still return the
            // empty string right after. A RuntimeException from fetchOaid is not caught here,
            // because only NameNotFoundException is.
            callback.onSuccess();

            OAIDHelper.fetchOaid(activity, new OAIDHelper.OAIDCallback() {
                @Override
                public void onOaidReceived(String id) {
                    Log.d(TAG, "OAIDHelper->oaid: " + id);
                    oaid = id;
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
            callback.onFailure();
        }
    }


    @Override
    public void initApplication(Application application) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        TapMoment.open(TapMoment.ORIENTATION_PORTRAIT);
    }

    @Override
    public String getOAID(){
        return oaid;
    }

    @Override
    public JSONObject getDeviceInfo() {
        JSONObject jsonObject = new JSONObject();
        // Returns an empty object when nobody is logged in. channelID and channelUserID both carry
        // the user's object id. Any exception is logged and the fields already put are returned.
        try {
            TDSUser user = TDSUser.currentUser();
            if (TDSUser.currentUser() != null) {
                jsonObject.put("channelID", user.getObjectId());
                jsonObject.put("channelUserID", user.getObjectId());
                jsonObject.put("channelUserName", user.getUsername());
                jsonObject.put("token", user.getSessionToken());
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return jsonObject;
    }

    // TapTap 登录
    @Override
    public void sendMessage(Activity activity, Object data, ErrorCallback callback) {
        Log.e(TAG, "taptap login!");
        // Requests the public_profile scope. The callback gets a LoginResult on success and an
        // empty error message on failure.
        TDSUser.loginWithTapTap(activity, new Callback<TDSUser>() {
            @Override
            public void onSuccess(TDSUser sdkUser) {
                LoginResult loginResult = new LoginResult();
                loginResult.channel = "taptap";
                loginResult.token = sdkUser.getSessionToken();
                loginResult.channelId = sdkUser.getObjectId();
                loginResult.channelUserId = sdkUser.getObjectId();
                // nickname and avatar are read as untyped user fields and cast to String.
                loginResult.nickname = (String) sdkUser.get("nickname");
                loginResult.avatar = (String) sdkUser.get("avatar");
                Log.e(TAG, "sdkUser: " + loginResult.toString());
                callback.onData(loginResult);
            }
            @Override
            public void onFail(TapError tapError) {
                Log.e(TAG, "taptap onFail: " + tapError.toJSON());
                callback.onError("");
            }

        }, "public_profile");

    }

    @Override
    public void onSplashFinish(Activity activity) {
        // Logs out only when a user is signed in.
        if (TDSUser.currentUser() != null) {
            Log.e(TAG, "taptap logout!");
            TDSUser.logOut();
        }
    }

    @Override
    public void setScreenMode(Activity activity, int language) {
        // The int is passed unchanged to TapBootstrap as the preferred language.
        TapBootstrap.setPreferredLanguage(language);
    }

    @Override
    public void setCodeCallback(Activity activity,CodeCallback callback){
        Log.e(TAG, "taptap initMoment!");
        // Replaces the Moment callback. Every code and message is forwarded unchanged to the
        // caller's CodeCallback.
        TapMoment.setCallback(new TapMoment.TapMomentCallback() {
            @Override
            public void onCallback(int code, String msg) {
                Log.e(TAG, "Moment callback: " + code + " msg: " + msg);

                callback.onCode(code, msg);
            }
        });
    }

}
