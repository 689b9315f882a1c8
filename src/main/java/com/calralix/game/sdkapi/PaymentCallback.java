/*
 * Callback that receives either an error message or a PayOrder.
 */
package com.calralix.game.sdkapi;

public abstract class PaymentCallback {
    public void onError(String error) {}
    public void onOrder(PayOrder order) {}
}
