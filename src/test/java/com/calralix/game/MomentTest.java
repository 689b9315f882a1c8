/*
 * Sends each moment command through the game's message bridge after openGame, and checks that
 * every action answers with a momentUpdate message carrying the matching TapMoment code.
 * initMomentScene and setPreferredLanguage send no answer, so for those only acceptance and a
 * TapBootstrap log line are checked.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tapsdk.moment.TapMoment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class MomentTest extends GameHarness {

    /**
     * Each call reads the momentUpdate answer again, so an assertion must follow the send it
     * checks.
     */
    private static JSONObject moment() throws Exception {
        return answer("momentUpdate").getJSONObject("args");
    }

    @Test
    public void momentActionsComeBackAsMomentUpdates() throws Exception {
        openGame();
        send("initMoment", "{}");
        send("openMoment", "{}");
        assertEquals(TapMoment.CODE_OPENED, moment().getInt("code"));
        send("fetchMomentNotification", "{}");
        assertEquals(TapMoment.CODE_NOTIFICATION, moment().getInt("code"));
        send("publishMoment", "{\"content\":\"我的战绩\",\"imagePaths\":\"/sdcard/a.png,/sdcard/b.png\"}");
        assertEquals(TapMoment.CODE_PUBLISHED, moment().getInt("code"));
        // The reason counts the comma-separated imagePaths: two paths give "2 image(s)", followed
        // by the content text.
        assertEquals("published 2 image(s): 我的战绩", moment().getString("reason"));
        send("closeMoment", "{}");
        assertEquals(TapMoment.CODE_CLOSED, moment().getInt("code"));

        assertTrue(send("initMomentScene", "{}"));
        send("setPreferredLanguage", "{\"language\":2}");
        assertEquals("preferred language 2", ShadowLog.getLogsForTag("TapBootstrap").get(0).msg);
    }
}
