package com.calralix.game.bridge.adapter;

import app.wechat.WXEntryActivity;

// Empty subclass; only its own class name is needed.
public class ChannelAdapterA extends WXEntryActivity {
}
