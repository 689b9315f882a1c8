/*
 * Callback receiving a single string message; the default does nothing.
 */
package com.calralix.game.sdkapi;

public abstract class StringCallback {
    public void onMessage(String str) {}
}
