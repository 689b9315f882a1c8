/*
 * Completion hook; DefaultSdk.setCompleteCallback stores it in the completeCallback field.
 */
package com.calralix.game.sdkapi;

public abstract class CompleteCallback {
    public void onComplete() {}
}
