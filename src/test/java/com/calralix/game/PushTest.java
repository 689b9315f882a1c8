/*
 * Checks that the push commands are accepted by send yet leave no script answer at all, so a
 * script waiting on pushCid hears nothing back.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PushTest extends GameHarness {

    @Test
    public void pushMessagesAreTakenAndWaitForAClientId() {
        openGame();
        // no push SDK in this build: no client id is ever known, so nothing answers
        assertTrue(send("pushCid", "{}"));
        assertTrue(send("pushSilentTime", "{\"begin\":22,\"duration\":8}"));
        assertEquals(0, scripts().size());
    }
}
