/*
 * Callback that receives a LoginResult; DefaultSdk.setDataCallback keeps the latest one.
 */
package com.calralix.game.sdkapi;

public class DataCallback {
    public void onData(LoginResult data) {}
}
