/*
 * Stand-in for the TapAd SDK's result callback (not served by any registry).
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.exceptions.AdException;

public interface Callback {
    void onSuccess();

    void onError(AdException e);
}
