/*
 * Answers every callback synchronously on the caller's thread. share reports the ready and
 * errorCode fields, pay always reports success, and login counts the call in shown before
 * completing. The lifecycle and setup methods do nothing, and isSupported is always false, so the
 * buads and gdtads modules that extend it unchanged behave the same.
 */
package com.calralix.sdks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.calralix.game.sdkapi.PlatformSdk;
import com.calralix.game.sdkapi.StateCallback;

import org.json.JSONObject;

/** An ad module of the calralix ad dispatcher, answering as a test sets it. */
public abstract class FakeAdModule implements PlatformSdk {
    /**
     * Public so a test can change a module's answers; the fields are read on each call, so a
     * change applies from the next call on.
     */
    public boolean ready = true;
    public int errorCode = 0;
    public int shown = 0;

    @Override public void init(Context context) {}
    @Override public int getPlatformId() { return 0; }
    @Override public String[] getPermissions() { return null; }
    @Override public boolean isSupported(Application application) { return false; }
    @Override public void attachBaseContext(Context context) {}
    @Override public void onResume(Activity activity) {}
    @Override public void onPause(Activity activity) {}
    @Override public void onStart(Activity activity) {}
    @Override public void onStop(Activity activity) {}
    @Override public void setUserId(String userId) {}

    @Override
    public void share(String type, StateCallback cb) {
        cb.onStatusChanged(ready, errorCode);
    }

    @Override
    public void pay(Activity activity, JSONObject data, StateCallback cb) {
        cb.onResult(true);
    }

    @Override
    public void login(String type, StateCallback cb) {
        // shown counts login calls, letting a test check how many times the module was asked.
        shown++;
        cb.onComplete(true);
    }
}
