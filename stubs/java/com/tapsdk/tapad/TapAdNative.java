/*
 * Stand-in for the TapAd SDK's ad loader (not served by any registry). It answers on the main
 * looper: before TapAdSdk.init an error, after it a loaded and cached video.
 */
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;

public class TapAdNative {
    public static final int ERROR_NOT_INITIALIZED = -1;

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoad(TapRewardVideoAd ad);

        void onRewardVideoCached(TapRewardVideoAd ad);

        void onError(int code, String message);
    }

    TapAdNative() {
    }

    public void loadRewardVideoAd(AdRequest request, final RewardVideoAdListener listener) {
        final boolean ready = TapAdSdk.getConfig() != null;
        final TapRewardVideoAd ad = new TapRewardVideoAd(request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onError(ERROR_NOT_INITIALIZED, "TapAdSdk is not initialized");
                    return;
                }
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached(ad);
            }
        });
    }
}
