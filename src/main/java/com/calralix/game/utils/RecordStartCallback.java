/*
 * Reports the outcome of starting a screen recording back to JavaScript as startRecordComplete
 * with a success flag. It sends the message through the NativeCall instance that registered it,
 * after the base callback has run.
 */
package com.calralix.game.utils;

import com.calralix.game.recorder.ScreenRecorder;

import org.json.JSONException;
import org.json.JSONObject;

class RecordStartCallback extends ScreenRecorder.RecordCallback {
    final NativeCall nativeCall;

    RecordStartCallback(NativeCall nativeCall, ScreenRecorder recorder) {
        // The qualified super call supplies the recorder as the enclosing instance that the inner
        // RecordCallback class requires.
        recorder.super();
        this.nativeCall = nativeCall;
    }

    @Override
    public void onResult(boolean success) {
        super.onResult(success);

        try {
            JSONObject result = new JSONObject();
            result.put("msg", "startRecordComplete");
            JSONObject params = new JSONObject();
            params.put("success", success);
            result.put("args", params);
            String newParam = result.toString();
            Logger.debug(NativeCall.TAG, "start record result: " + newParam);
            this.nativeCall.callJs(newParam);
        } catch (JSONException e) {
            Logger.exception(NativeCall.TAG, e);
        }
    }
}
