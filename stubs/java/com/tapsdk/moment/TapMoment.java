/*
 * Stand-in for the TapTap SDK 3 moment (not served by any registry). There is no moment page:
 * each action is reported at once to the registered callback, with a code of its own.
 */
package com.tapsdk.moment;

public class TapMoment {
    public static final int ORIENTATION_PORTRAIT = 1;

    public static final int CODE_OPENED = 1;
    public static final int CODE_CLOSED = 2;
    public static final int CODE_PUBLISHED = 3;
    public static final int CODE_NOTIFICATION = 4;

    private static TapMomentCallback callback = null;

    public interface TapMomentCallback {
        void onCallback(int code, String msg);
    }

    public static void setCallback(TapMomentCallback momentCallback) {
        callback = momentCallback;
    }

    private static void report(int code, String msg) {
        if (callback != null) {
            callback.onCallback(code, msg);
        }
    }

    public static void open(int orientation) {
        report(CODE_OPENED, "opened, orientation " + orientation);
    }

    public static void close() {
        report(CODE_CLOSED, "closed");
    }

    public static void publish(int orientation, String[] imagePaths, String content) {
        report(CODE_PUBLISHED, "published " + imagePaths.length + " image(s): " + content);
    }

    public static void fetchNotification() {
        // no moment server: there is nothing new
        report(CODE_NOTIFICATION, "0");
    }
}
