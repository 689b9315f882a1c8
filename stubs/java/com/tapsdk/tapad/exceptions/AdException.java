/*
 * Stand-in for the TapAd SDK's error (not served by any registry).
 */
package com.tapsdk.tapad.exceptions;

public class AdException extends Exception {
    public final int code;

    public AdException(int code, String message) {
        super(message);
        this.code = code;
    }
}
