/*
 * Declares a second activity here, adding nothing to the imported app.wechat.WXEntryActivity.
 */
package com.calralix.game.chess.m4399.wxapi;

import app.wechat.WXEntryActivity;

public class WXPayEntryActivity extends WXEntryActivity {
}
