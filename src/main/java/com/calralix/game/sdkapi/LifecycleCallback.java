/*
 * Empty start, stop and destroy hooks; DefaultSdk.setLifecycleCallback fires onDestroy.
 */
package com.calralix.game.sdkapi;

public abstract class LifecycleCallback {
    public void onStart() {}
    public void onStop() {}
    public void onDestroy() {}
}
