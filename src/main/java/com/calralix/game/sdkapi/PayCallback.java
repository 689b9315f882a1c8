/*
 * Concrete callback with empty success, error-message and LoginResult hooks.
 */
package com.calralix.game.sdkapi;

public class PayCallback {
    public void onSuccess() {}
    public void onError(String error) {}
    public void onData(LoginResult data) {}
}
