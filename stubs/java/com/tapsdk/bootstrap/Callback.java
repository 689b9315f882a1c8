/*
 * Stand-in for the TapTap SDK 3 result callback (not served by any registry).
 */
package com.tapsdk.bootstrap;

import com.tapsdk.bootstrap.exceptions.TapError;

public interface Callback<T> {
    void onSuccess(T result);

    void onFail(TapError error);
}
