/*
 * Singleton registry for runtime-permission requests. buildRequest gives each PermissionRequest
 * its own request code, binds it to the activity set through setActivity, and stores it under that
 * code. A result handed to onPermissionsResult is matched to its request by code, which then
 * notifies its callback. Sessions are never removed from the registry. Two static helpers read and
 * write strings in a private SharedPreferences file.
 */
package com.calralix.game.permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.calralix.game.utils.Logger;

import java.util.Map;
import java.util.Set;

public class PermissionMgr {

    private String tag = "Permission";

    private static PermissionMgr instance;
    private SparseArray<PermissionRequest> sessions = new SparseArray<PermissionRequest>();
    private Activity activity;

    private static int requestCounter = 0;

    // Base of the generated request codes.
    private static int requestCodeBase = 89641;

    public static synchronized PermissionMgr getInstance() {
        if (instance == null) {
            instance = new PermissionMgr();
        }
        return instance;
    }

    public static String readPref(Context context, String name, String key) {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    /**
     * Every entry is written as a string, so the map must hold String keys and values. commit
     * writes synchronously.
     */
    public static void savePrefs(Context context, String name, Map values) {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Set<Map.Entry<String, String>> entrySet = values.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    public PermissionRequest buildRequest(@NonNull String[] permissions) {
        Logger.debug(tag, "PermissionMgr-buildPermissionRequestSession");

        // Example: the first request gets 89641 * 100 + 1 = 8964101, and the second gets 8964102.
        int code = requestCodeBase * 100 + (++requestCounter);

        // setActivity must run first, because the request keeps whichever activity is current when
        // it is built.
        PermissionRequest session = new PermissionRequest(code, activity);
        session.setPermissions(permissions);

        sessions.put(session.getRequestCode(), session);

        return session;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.debug(tag, "PermissionMgr-onRequestPermissionsResult");
        // Codes that buildRequest did not produce are ignored.
        PermissionRequest session = sessions.get(requestCode);
        if (session != null) {
            // handle state
            session.handleResult(requestCode, permissions, grantResults);
        }

    }
}
