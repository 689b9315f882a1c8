/*
 * Stand-in for the Reyun tracking SDK's start parameters (not served by any registry).
 */
package com.reyun.tracking.sdk;

public class InitParameters {
    public String appKey;
    public String channelId;
    public String oid;
    public String assetFileName;
    public String oaidLibraryString;
}
