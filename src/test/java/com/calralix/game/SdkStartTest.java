/*
 * Checks what delayInitSDK starts and when it asks for permissions. On a first run it asks at most
 * once a day and records the grant time in preferences. It also marks sdkinit as first-initialised
 * and starts the WeChat api, the tracking SDK and TapBootstrap. Tracking starts are counted from
 * the log, and the last grant time is written directly to steer the once-a-day rule.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.calralix.game.permission.PermissionMgr;
import com.tapsdk.bootstrap.TapBootstrap;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

public class SdkStartTest extends GameHarness {
    /**
     * Pattern used to write lastGrantTime; a stored value that does not match it stops the start,
     * as the unreadable-time test shows.
     */
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Counts init log lines for the tracking key, so a second start shows up as 2.
     */
    private static int trackingStarts() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracking")) {
            n += item.msg.startsWith("init appKey=reyun_calralix_td") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void delayInitSdkAsksOnceThenStartsWechatReyunAndTaptap() throws Exception {
        grantManifestPermissions();
        openGame();
        send("delayInitSDK", "{}");
        assertNotNull(read(app.wechat.WechatWrapper.getInstance(), "api"));
        assertEquals(1, trackingStarts());
        assertEquals("calralix_td_client", TapBootstrap.getConfig().clientId);
        // isFirstInit is stored as the string "1".
        assertEquals("1", app().getSharedPreferences("sdkinit", Context.MODE_PRIVATE).getString("isFirstInit", null));
        assertNotNull(PermissionMgr.readPref(app(), "permission", "lastGrantTime"));
    }

    private void storeLastGrant(long agoMillis) {
        PermissionMgr.savePrefs(app(), "permission", Collections.singletonMap("lastGrantTime",
                new SimpleDateFormat(TIME).format(new Date(System.currentTimeMillis() - agoMillis))));
    }

    @Test
    public void permissionsAreAskedAtMostOnceADay() {
        openGame();
        // 23 hours is inside the one-day window; 25 hours, below, is outside it.
        storeLastGrant(23L * 3600 * 1000);
        send("delayInitSDK", "{}");
        // asked 23 hours ago: no prompt, and the SDK starts all the same
        assertNull(shadowOf(game).getLastRequestedPermission());
        assertEquals(1, trackingStarts());

        storeLastGrant(25L * 3600 * 1000);
        send("delayInitSDK", "{}");
        assertNotNull(shadowOf(game).getLastRequestedPermission());
        // denied: the SDK starts all the same
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        // Six denials still let the SDK start, so tracking has now started twice.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1, -1, -1, -1, -1, -1});
        assertEquals(2, trackingStarts());
    }

    @Test
    public void anUnreadableStoredTimeStopsTheStart() {
        openGame();
        PermissionMgr.savePrefs(app(), "permission", Collections.singletonMap("lastGrantTime", "yesterday"));
        // "yesterday" does not parse as the time pattern, and the start is dropped: no tracking
        // and no TapBootstrap config.
        send("delayInitSDK", "{}");
        assertEquals(0, trackingStarts());
        assertNull(TapBootstrap.getConfig());
    }

    @Test
    public void laterRunsStartTaptapWhenTheGameScreenOpens() {
        // With isFirstInit already "1", opening the game starts TapBootstrap without any
        // delayInitSDK; commit writes it before openGame reads it.
        app().getSharedPreferences("sdkinit", Context.MODE_PRIVATE).edit().putString("isFirstInit", "1").commit();
        openGame();
        assertNotNull(TapBootstrap.getConfig());
        // the game screen hears that the SDK started
        assertEquals("sdk init success", ShadowLog.getLogsForTag("AppActivity").get(0).msg);
    }

    @Test
    public void withoutAReyunKeyTheSdkStartsWithoutTracking() throws Exception {
        // Removing REN_YUN_APPKEY from the package metadata leaves the app with no tracking key.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.remove("REN_YUN_APPKEY");
        grantManifestPermissions();
        openGame();
        send("delayInitSDK", "{}");
        assertEquals(0, trackingStarts());
        assertNotNull(TapBootstrap.getConfig());
    }
}
