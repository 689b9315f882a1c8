/*
 * Checks what the SDKs are told once delayInitSDK has run. sdkStatistic types 1, 2 and 3 become
 * tracking register, login and payment calls, and the test reads them back from the Tracking log.
 * Role messages set fields of DefaultSdk.sdk. Other channel events are accepted without a report,
 * and statistics missing their keys or with an unknown type log nothing.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calralix.game.sdkapi.DefaultSdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class StatisticsTest extends GameHarness {

    private static List<String> reyun() {
        List<String> out = new ArrayList<>();
        // The tracking class logs one line per call at tag Tracking, so this list is what it was
        // told, in call order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracking")) {
            out.add(item.msg);
        }
        return out;
    }

    /**
     * Every test here starts from this state: manifest permissions granted, game open, then
     * delayInitSDK.
     */
    private void startSdk() throws Exception {
        grantManifestPermissions();
        openGame();
        send("delayInitSDK", "{}");
    }

    @Test
    public void statisticsReachReyunAndRoleInfoReachesTheSdk() throws Exception {
        startSdk();
        send("sdkStatistic", "{\"type\":1,\"param\":{\"accountId\":\"acc-1\"}}");
        send("sdkStatistic", "{\"type\":2,\"param\":{\"accountId\":\"acc-1\"}}");
        send("sdkStatistic", "{\"type\":3,\"param\":{\"orderId\":\"o1\",\"currency\":\"CNY\",\"amount\":6}}");
        List<String> told = reyun();
        // Each line carries the appKey given at init, reyun_calralix_td, which shows init ran
        // before the events.
        assertTrue(told.contains("register acc-1 appKey=reyun_calralix_td"));
        assertTrue(told.contains("login acc-1 appKey=reyun_calralix_td"));
        // The message never names a payment type, so weixinpay is filled in on the way; the amount
        // 6 arrives as the float 6.0.
        assertTrue(told.contains("payment o1 weixinpay CNY 6.0 appKey=reyun_calralix_td"));

        send("onEnterGame", "{\"userId\":\"u1\",\"userName\":\"n1\",\"level\":3,\"serverId\":7,\"serverName\":\"s7\"}");
        // Role info lands in fields named appId, appVersion and appChannel: userId u1 goes to
        // appId and level 3 to appVersion.
        assertEquals("u1", read(DefaultSdk.sdk, "appId"));
        assertEquals(3, read(DefaultSdk.sdk, "appVersion"));
        send("onLevelUp", "{\"userId\":\"u1\",\"userName\":\"n1\",\"level\":4,\"serverId\":7,\"serverName\":\"s7\"}");
        // onLevelUp overwrites appVersion with the new level, 4.
        assertEquals(4, read(DefaultSdk.sdk, "appVersion"));
        send("onCreateRole", "{\"userId\":\"u2\",\"userName\":\"n2\",\"level\":1,\"serverId\":8,\"serverName\":\"s8\"}");
        // onCreateRole stores serverName s8 in appChannel.
        assertEquals("s8", read(DefaultSdk.sdk, "appChannel"));

        // events this channel's SDK takes without a report
        for (String msg : new String[] {"td_Account", "td_onMissionBegin", "td_setLevel", "platformAchieveDone",
                "showGameCenterAchievement", "rangersStartTrack", "rangersRegister", "rangersLogin"}) {
            // The event name doubles as the assertion message, so a failure names the event that
            // send refused.
            assertTrue(msg, send(msg, "{\"type\":\"t\",\"isSuccess\":true}"));
        }
        // A statistic that carries a name instead of a type is still accepted.
        assertTrue(send("sdkStatistic", "{\"name\":\"levelUp\",\"param\":{}}"));
        assertTrue(send("rangersPurchase", "{\"type\":\"t\",\"name\":\"n\",\"contentId\":\"c\",\"number\":1,"
                + "\"channel\":\"wx\",\"currency\":\"CNY\",\"amount\":6,\"isSuccess\":true}"));
        assertTrue(send("rangersSetCurrentUserID", "{\"userId\":\"u1\"}"));
    }

    @Test
    public void aStatisticWithoutItsKeysIsNotReported() throws Exception {
        startSdk();
        // Counted after start, so the lines logged by init do not affect the comparison.
        int before = reyun().size();
        send("sdkStatistic", "{\"type\":3,\"param\":{\"orderId\":\"o1\",\"currency\":\"CNY\"}}");
        send("sdkStatistic", "{\"type\":1,\"param\":{}}");
        send("sdkStatistic", "{\"type\":99,\"param\":{\"accountId\":\"acc-1\"}}");
        // Type 3 without amount, type 1 without accountId and the unknown type 99 each add no
        // line.
        assertEquals(before, reyun().size());
    }
}
