package com.calralix.game.sdk;

import com.calralix.game.sdkapi.DefaultSdk;
import com.calralix.game.sdkapi.GameSdk;

/**
 * The channel SDK SDKProxy falls back to when the configured one is unknown or cannot be made.
 */
public class SDKDefaultImpl extends DefaultSdk implements GameSdk {
}
