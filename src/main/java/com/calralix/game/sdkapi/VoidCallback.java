/*
 * Abstract callback whose only hook takes no arguments and does nothing.
 */
package com.calralix.game.sdkapi;

/**
 * 无输出回调
 */
public abstract class VoidCallback {
    public void onCallback() {}
}
