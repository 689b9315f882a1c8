/*
 * Concrete callback with success and error hooks, each taking a string.
 */
package com.calralix.game.sdkapi;

public class TextCallback {
    public void onSuccess(String str) {}
    public void onError(String str) {}
}
