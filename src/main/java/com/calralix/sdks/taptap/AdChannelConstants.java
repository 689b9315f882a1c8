/*
 * A single int constant, TAPTAP_AD, grouped under Platform.
 */
package com.calralix.sdks.taptap;

public final class AdChannelConstants {
    public static final class Platform {
        public static final int TAPTAP_AD = 7;
    }
}
