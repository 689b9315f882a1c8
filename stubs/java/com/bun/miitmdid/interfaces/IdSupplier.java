/*
 * Stand-in for the MSA OAID SDK's identifier supplier type (not served by any registry).
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
