/*
 * Follows a createNotify command from the script to the notification it posts. The command starts
 * NotificationService, which the test runs by hand. The posted notification is then checked for
 * its text, its id and an immutable intent that reopens AppActivity on a cleared task.
 * removeNotify must clear it again, and a broadcast to the manifest's NotificationReceiver must
 * post nothing.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.calralix.game.system.NotificationReceiver;
import com.calralix.game.system.NotificationService;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NotifyTest extends GameHarness {

    @Test
    public void createNotifyPostsAndRemoveNotifyCancels() throws Exception {
        openGame();
        send("createNotify", "{\"content\":\"体力已回满\",\"id\":3}");
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
        // Robolectric records started services without running them, so the service is built from
        // the recorded intent and given one start command.
        Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The id from the command's JSON, 3, becomes the notification id.
        Notification posted = shadowOf(nm).getNotification(3);
        assertEquals("体力已回满", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes a tap on the notification reopen the game on a cleared
        // task.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(shadowOf(posted.contentIntent).isImmutable());

        send("removeNotify", "{}");
        assertEquals(0, shadowOf(nm).size());
        // the manifest's receiver takes the game's broadcasts and posts nothing
        app().sendBroadcast(new Intent(app(), NotificationReceiver.class));
        idle();
        // Looking up the receiver's info proves it is declared in the manifest; the lookup throws
        // NameNotFoundException otherwise.
        assertEquals(NotificationReceiver.class.getName(), app().getPackageManager()
                .getReceiverInfo(new ComponentName(app(), NotificationReceiver.class), 0).name);
        assertEquals(0, shadowOf(nm).size());
    }
}
