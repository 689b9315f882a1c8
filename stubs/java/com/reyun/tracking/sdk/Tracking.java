/*
 * Stand-in for the Reyun tracking SDK (not served by any registry): it sends nothing anywhere and
 * logs each thing it is told at the tag "Tracking".
 */
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

public class Tracking {
    public static final String TAG = "Tracking";
    private static String appKey = null;

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "setDebugMode " + debug);
    }

    public static void initWithKeyAndChannelId(Context context, InitParameters params) {
        appKey = params.appKey;
        Log.i(TAG, "init appKey=" + params.appKey + " channelId=" + params.channelId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        Log.i(TAG, "register " + accountId + " appKey=" + appKey);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        Log.i(TAG, "login " + accountId + " appKey=" + appKey);
    }

    public static void setPayment(String orderId, String paymentType, String currency, float amount) {
        Log.i(TAG, "payment " + orderId + " " + paymentType + " " + currency + " " + amount + " appKey=" + appKey);
    }

    public static void exitSdk() {
        Log.i(TAG, "exit appKey=" + appKey);
        appKey = null;
    }
}
