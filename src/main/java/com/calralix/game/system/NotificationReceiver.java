/*
 * Broadcast receiver whose onReceive does nothing with the context or intent it receives.
 */
package com.calralix.game.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
    private String tag = "NotificationReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
