package com.calralix.game.sdkapi;

import org.json.JSONObject;

/**
 * The DefaultSdk defaults call onResult with false and null data.
 */
public abstract class ResultCallback {
    /**
     * 平台回调
     * @param result 结果，true = 成功，false = 失败
     * @param data 附带数据
     */
    public void onResult(boolean result, JSONObject data) {}
}
