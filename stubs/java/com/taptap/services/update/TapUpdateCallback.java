/*
 * Stand-in for the TapTap update callback (not served by any registry).
 */
package com.taptap.services.update;

public interface TapUpdateCallback {
    void onCancel();
}
