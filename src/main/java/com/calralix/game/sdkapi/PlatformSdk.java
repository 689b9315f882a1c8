/*
 * Declares a second, smaller SDK contract: setup taking a Context, a platform id, a nullable
 * permission list, a support check against the Application, four lifecycle hooks, a user-id
 * setter, and share, pay and login requests that report through StateCallback.
 */
package com.calralix.game.sdkapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface PlatformSdk {
    void init(Context context);
    int getPlatformId();
    @Nullable
    String[] getPermissions();
    boolean isSupported(Application application);
    void attachBaseContext(Context context);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onStart(Activity activity);
    void onStop(Activity activity);
    void setUserId(String userId);
    void share(String adsId, StateCallback cb);
    void pay(Activity activity, JSONObject data, StateCallback cb);
    void login(String adId, StateCallback cb);
}
