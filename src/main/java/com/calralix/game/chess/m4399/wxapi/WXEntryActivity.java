/*
 * Declares an activity here that inherits everything from app.wechat.WXEntryActivity unchanged.
 */
package com.calralix.game.chess.m4399.wxapi;

public class WXEntryActivity extends app.wechat.WXEntryActivity {
}
