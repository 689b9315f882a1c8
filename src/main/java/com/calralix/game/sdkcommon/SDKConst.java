/*
 * Three fixed int codes, one for each reported event: account registration, account login and
 * successful payment.
 */
package com.calralix.game.sdkcommon;

/**
 * The event types of the game script's sdkStatistic message that the calralix SDK reports to
 * Reyun.
 */
public final class SDKConst {
    public static final int ACC_REGISTER = 1;
    public static final int ACC_LOGIN = 2;
    public static final int PAY_SUCCESS = 3;
}
