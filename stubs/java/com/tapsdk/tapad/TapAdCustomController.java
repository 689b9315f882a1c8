/*
 * Stand-in for the TapAd SDK's privacy controller (not served by any registry): what the game
 * lets the ad SDK read.
 */
package com.tapsdk.tapad;

public abstract class TapAdCustomController {
    public boolean isCanUseLocation() {
        return false;
    }

    public TapAdLocation getTapAdLocation() {
        return null;
    }

    public boolean isCanUsePhoneState() {
        return false;
    }

    public String getDevOaid() {
        return null;
    }

    public boolean isCanUseWifiState() {
        return false;
    }

    public boolean isCanUseWriteExternal() {
        return false;
    }

    public boolean isCanUseAndroidId() {
        return false;
    }

    public boolean alist() {
        return false;
    }

    public CustomUser provideCustomUser() {
        return null;
    }
}
