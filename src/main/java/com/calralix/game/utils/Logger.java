/*
 * Thin static wrappers over android.util.Log. String.valueOf turns a null message into the text
 * null rather than passing null on to Log.
 */
package com.calralix.game.utils;

import android.util.Log;

/**
 * The game's log calls, handed to android.util.Log under the caller's tag.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warning(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void exception(String tag, Throwable e) {
        // The throwable itself is passed as well, so its stack trace is logged after the message.
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
