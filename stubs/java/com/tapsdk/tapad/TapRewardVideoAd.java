/*
 * Stand-in for the TapAd SDK's rewarded video (not served by any registry). There is no video:
 * a show posts, on the main looper, the events a watched-to-the-end video gives: shown, complete,
 * reward verified, closed.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TapRewardVideoAd {
    private final AdRequest request;
    private RewardAdInteractionListener listener = null;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdClose();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onVideoComplete();

        void onVideoError();

        void onSkippedVideo();
    }

    TapRewardVideoAd(AdRequest request) {
        this.request = request;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener interactionListener) {
        listener = interactionListener;
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onAdShow();
                l.onVideoComplete();
                l.onRewardVerify(true, request.rewardAmount, request.rewardName, 0, "");
                l.onAdClose();
            }
        });
    }
}
