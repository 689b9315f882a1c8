/*
 * Callback with empty error-message and LoginResult hooks, as DefaultSdk.sendMessage takes.
 */
package com.calralix.game.sdkapi;

public abstract class ErrorCallback {
    public void onError(String error) {}
    public void onData(LoginResult data) {}
}
