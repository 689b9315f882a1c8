/*
 * Callback with empty result, status-change and completion hooks, as PlatformSdk uses.
 */
package com.calralix.game.sdkapi;

public abstract class StateCallback {
    public void onResult(boolean result) {}
    public void onStatusChanged(boolean result, int status) {}
    public void onComplete(boolean result) {};
}
