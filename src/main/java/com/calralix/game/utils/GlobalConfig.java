/*
 * Reads native_funcs.json from the assets once, keeps the parsed object and answers per-channel
 * lookups from it. The file's top-level keys are channel names, and each value is an array.
 */
package com.calralix.game.utils;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Settings shipped in assets/native_funcs.json: per channel, the native functions the game script
 * may call.
 */
public class GlobalConfig {
    private static String TAG = "GlobalConfig";
    private static final String NATIVE_FUNCS_FILE = "native_funcs.json";
    private static GlobalConfig instance;
    private JSONObject nativeFuncs = null;

    public static synchronized GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    /**
     * An unknown channel, or a missing or broken file, gives an empty list.
     */
    public JSONArray getNativeFuncs(Activity activity, String channel) {
        // A failed read leaves nativeFuncs null, so the next call tries the file again.
        if (nativeFuncs == null) {
            try (InputStream in = activity.getAssets().open(NATIVE_FUNCS_FILE)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                // The whole file is buffered and decoded as UTF-8 before parsing.
                nativeFuncs = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                Logger.exception(TAG, e);
                return new JSONArray();
            }
        }
        // optJSONArray gives null when the key is missing or its value is not an array. Both
        // cases, and a null channel, end as an empty array.
        JSONArray funcs = channel == null ? null : nativeFuncs.optJSONArray(channel);
        return funcs != null ? funcs : new JSONArray();
    }
}
