/*
 * Shared string keys and int request codes. A request code only has to differ from the others the
 * same activity uses, since AppActivity routes REQUEST_PRJ_CODE by its value.
 */
package com.calralix.game.utils;

public final class Consts {
    // local notifications: the channel, and the extras NotificationService reads
    public static final String NOTIFICATION_CHANNEL_ID = "calralix_td_notify";
    public static final String NOTIFICATION_CONTENT = "notification_content";
    public static final String NOTIFICATION_ID_KEY = "notification_id";
    public static final int REQUEST_NOTIFICATION_CODE = 0x4e01;
    // screen capture permission, answered in AppActivity.onActivityResult
    public static final int REQUEST_PRJ_CODE = 0x5201;
}
