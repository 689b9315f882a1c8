/*
 * Stand-in for the MSA OAID SDK (not served by any registry). It answers as a device without OAID
 * support: InitSdk returns 1008612 and never calls the listener, so the caller reports the empty
 * supplier itself.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20230516;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /**
     * Takes a certificate that is not empty.
     */
    public static boolean InitCert(Context context, String pem) {
        return pem != null && !pem.isEmpty();
    }

    public static void setGlobalTimeout(long millis) {
        // nothing is asked of a device here, so there is nothing to time out
    }

    public static int InitSdk(Context context, boolean debug, boolean isNeedOaid, boolean isNeedVaid,
                              boolean isNeedAaid, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
