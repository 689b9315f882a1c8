/*
 * Concrete callback reporting an integer code and message; the default does nothing.
 */
package com.calralix.game.sdkapi;

public class CodeCallback {
    public void onCode(int code, String message) {}
}
