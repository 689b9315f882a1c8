package com.calralix.game.sdkapi;

/**
 * Abstract yet has no abstract methods; DefaultSdk calls it with false and null data.
 */
public abstract class BindCallback {
    /**
     * 回复结果
     * @param result 通知结果，true = 成功，false = 失败
     * @param message 回复消息
     * @param data 附带数据
     */
    public void onResult(boolean result, String message, LoginResult data) {}
}
