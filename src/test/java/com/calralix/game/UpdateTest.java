/*
 * Checks the APK update flow against a local MockWebServer. apkUpdateReady answers whether the
 * file for a URL is already downloaded. apkUpdate downloads it off the main thread, then starts an
 * ACTION_VIEW install intent through the file provider. A ready file installs again without
 * another request, while a failed download installs nothing and stays not ready.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;

public class UpdateTest extends GameHarness {
    /**
     * As a JUnit rule the server starts before each test and shuts down after it, so each test
     * gets its own port, queue and request count.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    private static Intent awaitStarted() throws Exception {
        // Polls for up to 5 s because the download runs off the main thread; idle between polls
        // lets the work it posts back to the main looper run.
        long end = System.currentTimeMillis() + 5000;
        Intent started;
        while ((started = shadowOf(app()).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        return started;
    }

    private static boolean ready(String url) throws Exception {
        send("apkUpdateReady", "{\"url\":\"" + url + "\"}");
        // The reply comes back as a separate answer message, whose args object holds isReady.
        return answer("apkUpdateReady").getJSONObject("args").getBoolean("isReady");
    }

    @Test
    public void theNewApkIsDownloadedThenHandedToTheInstaller() throws Exception {
        openGame();
        String url = server.url("/apk/td_33.apk").toString();
        assertFalse(ready(url));
        server.enqueue(new MockResponse().setBody("PK-apk-bytes"));
        send("apkUpdate", "{\"url\":\"" + url + "\"}");
        Intent install = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The authority and the apk path come from the app's file provider setup, and the file
        // keeps the name given by the URL path, td_33.apk.
        assertEquals("content://com.calralix.game.td.fileprovider/apk/td_33.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(ready(url));
        // ready: a second update installs at once, without a download
        send("apkUpdate", "{\"url\":\"" + url + "\"}");
        // The second install starts at once with the same content URI, and the server still counts
        // a single request.
        assertEquals(install.getDataString(), shadowOf(app()).getNextStartedActivity().getDataString());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void aFailedDownloadInstallsNothing() throws Exception {
        openGame();
        String url = server.url("/apk/td_34.apk").toString();
        server.enqueue(new MockResponse().setResponseCode(404));
        send("apkUpdate", "{\"url\":\"" + url + "\"}");
        // takeRequest blocks until the download has reached the server; the sleep and idle then
        // give the 404 time to be handled before the check.
        server.takeRequest();
        Thread.sleep(200);
        idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(ready(url));
    }
}
