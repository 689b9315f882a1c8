/*
 * Callback with one empty cancel hook, taken by the showExitDialog methods.
 */
package com.calralix.game.sdkapi;

public abstract class CancelCallback {
    public void onCancel() {}
}
