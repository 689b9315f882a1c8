/*
 * Stand-in for the MSA OAID SDK's listener type (not served by any registry).
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier idSupplier);
}
