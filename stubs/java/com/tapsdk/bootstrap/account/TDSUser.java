/*
 * Stand-in for the TapTap SDK 3 account (not served by any registry). There is no TapTap app or
 * server: a login after TapBootstrap.init signs in a new user with a generated object id, session
 * token and nickname, answered on the main looper; currentUser() returns it until logOut().
 */
package com.tapsdk.bootstrap.account;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.bootstrap.Callback;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.exceptions.TapError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TDSUser {
    public static final int ERROR_NOT_INITIALIZED = 9001;
    private static TDSUser current = null;

    private final String objectId;
    private final String sessionToken;
    private final Map<String, Object> fields = new HashMap<>();

    private TDSUser(String objectId, String sessionToken) {
        this.objectId = objectId;
        this.sessionToken = sessionToken;
    }

    public static void loginWithTapTap(Activity activity, final Callback<TDSUser> callback, String... permissions) {
        Handler main = new Handler(Looper.getMainLooper());
        if (TapBootstrap.getConfig() == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(new TapError(ERROR_NOT_INITIALIZED, "TapBootstrap is not initialized"));
                }
            });
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        final TDSUser user = new TDSUser(id, UUID.randomUUID().toString().replace("-", ""));
        user.fields.put("nickname", "Tap" + id.substring(0, 6));
        user.fields.put("avatar", "");
        main.post(new Runnable() {
            @Override
            public void run() {
                current = user;
                callback.onSuccess(user);
            }
        });
    }

    public static TDSUser currentUser() {
        return current;
    }

    public static void logOut() {
        current = null;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getUsername() {
        return (String) fields.get("nickname");
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public Object get(String key) {
        return fields.get(key);
    }
}
