/*
 * Callback with empty success and failure hooks; DefaultSdk.showAd fires onFailure.
 */
package com.calralix.game.sdkapi;

public abstract class ActionCallback {
    public void onSuccess() {}
    public void onFailure() {}
}
