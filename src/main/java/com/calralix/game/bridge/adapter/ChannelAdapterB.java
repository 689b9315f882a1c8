package com.calralix.game.bridge.adapter;

import app.wechat.c_2;

// Empty subclass; only its own class name is needed.
public class ChannelAdapterB extends c_2 {

}
