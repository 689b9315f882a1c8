/*
 * Keeps the latest battery charge fraction and charging flag in a static JSONObject. A singleton
 * receiver is registered on an Activity for battery broadcasts, onReceive updates the shared
 * object, and getBatteryInfo returns it. getBatteryInfo returns null until the first broadcast has
 * been received.
 */
package com.calralix.game.system;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryReceiver extends BroadcastReceiver {
    private String tag = "BatteryChangeReceiver";
    private static BatteryReceiver instance;
    private static JSONObject batteryInfo;

    /**
     * Creates the receiver on the first call and returns that same object on every later call.
     */
    public static BatteryReceiver getInstance() {
        if(instance==null){
            instance = new BatteryReceiver();
        }
        return instance;
    }

    public void register(Activity activity) {
        // Any exception from registration is logged and swallowed, so the caller is not told that
        // registration failed.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_BATTERY_LOW);
            filter.addAction(Intent.ACTION_BATTERY_OKAY);
            activity.registerReceiver(this, filter);
        } catch(Exception e) {
            Log.e(tag, e.getLocalizedMessage(),e);
        }
    }

    /**
     * Unguarded, so calling this without an earlier successful register makes Android throw
     * IllegalArgumentException.
     */
    public void unregister(Activity activity) {
        activity.unregisterReceiver(this);
    }

    public static JSONObject getBatteryInfo() {
        return batteryInfo;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(tag,"onReceive"+intent.toString());
        try {
            // Created on the first broadcast and then updated in place, so getBatteryInfo keeps
            // handing out the same object.
            if(batteryInfo==null) {
                batteryInfo = new JSONObject();
            }
            // LOW and OKAY broadcasts skip this branch and leave the object unchanged apart from
            // the log line.
            if(intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Stored as a fraction: level 45 with scale 100 gives 0.45, and a missing level
                // gives -1/100 = -0.01.
                batteryInfo.put("level", 1.0f*level/scale);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // True only for the CHARGING status; FULL or an unknown status gives false.
                batteryInfo.put("charging", status==BatteryManager.BATTERY_STATUS_CHARGING);
            }
            Log.d(tag, "update result "+batteryInfo.toString());
        } catch(JSONException e) {
            Log.e(tag, e.toString(), e);
        }
    }
}
