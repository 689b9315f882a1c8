/*
 * Exercises the patch command against a MockWebServer. The game downloads a zip into files/patch,
 * unzips it into the folder named by dir, and answers patchProgress, patchUnzipProgress and
 * finally patchFinish with an errcode. Helpers build zips in memory, format the command JSON, and
 * poll the scripts until enough patchFinish codes have arrived, since the download runs off the
 * main looper. The tests cover success with cleanRes, HTTP and connection failures, a refused
 * overlapping patch, entries pointing outside the target, resumed downloads and the clean-res
 * dialog.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calralix.game.utils.NativeCall;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PatchTest extends GameHarness {
    /**
     * The JUnit rule starts the server before each test and shuts it down after, so every test
     * gets a fresh queue of responses.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * Builds a zip from alternating name and text arguments; ("a.txt", "A", "sub/b.txt", "B")
     * gives two entries, one in a subfolder. An odd count throws on the missing text.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String patch(String url) {
        // dir is the same in every test, so every unzip lands under files/tcg-remote-assets.
        return "{\"url\":\"" + url + "\",\"dir\":\"tcg-remote-assets\"}";
    }

    /** The errcodes of the patchFinish answers, once there are this many. */
    private static List<Integer> finishes(int count) throws Exception {
        // Rescans all scripts each round, so codes holds every patchFinish seen so far, in order.
        // After 5 seconds it returns whatever it has, and the caller's assertEquals then reports a
        // short list instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        List<Integer> codes = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
            idle();
            // Cleared each round because the scan below starts again from the first script.
            codes.clear();
            for (String script : scripts()) {
                JSONObject o = payload(script);
                if ("patchFinish".equals(o.getString("msg"))) {
                    codes.add(o.getJSONObject("args").getInt("errcode"));
                }
            }
            if (codes.size() >= count) {
                break;
            }
            Thread.sleep(20);
        }
        return codes;
    }

    private static String text(String path) throws Exception {
        return new String(Files.readAllBytes(new File(app().getFilesDir(), path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void patchDownloadsAndUnzipsWithProgressThenCleanResRemovesIt() throws Exception {
        openGame();
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("a.txt", "A", "sub/b.txt", "B"))));
        send("patch", patch(server.url("/p/patch_1.zip").toString()));
        // Errcode 0 means success, and exactly one finish is expected.
        assertEquals(Arrays.asList(0), finishes(1));
        JSONObject progress = answer("patchProgress").getJSONObject("args");
        // The last progress answer of a finished download has current equal to total.
        assertEquals(progress.getLong("total"), progress.getLong("current"));
        JSONObject unzip = answer("patchUnzipProgress").getJSONObject("args");
        // Two entries give an unzip progress of 2 of 2.
        assertEquals(2, unzip.getInt("current"));
        assertEquals(2, unzip.getInt("total"));
        assertEquals("B", text("tcg-remote-assets/sub/b.txt"));
        // The downloaded zip is kept under patch/ with the file name taken from its URL.
        assertTrue(new File(app().getFilesDir(), "patch/patch_1.zip").isFile());

        // cleanRes removes the whole target folder, not only the files it unzipped.
        NativeCall.cleanRes();
        assertFalse(new File(app().getFilesDir(), "tcg-remote-assets").exists());
    }

    @Test
    public void patchFailuresAnswerWithTheirCodes() throws Exception {
        openGame();
        // Three responses are queued in order: 404, 500, then a zip whose body is delayed 300 ms
        // so that a second patch arrives while it is still downloading.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("a.txt", "A")))
                .setBodyDelay(300, java.util.concurrent.TimeUnit.MILLISECONDS));
        String url = server.url("/p/patch_2.zip").toString();
        send("patch", patch(url));
        // A 404 answers 2000; the next request, getting 500, answers 2001.
        assertEquals(Arrays.asList(2000), finishes(1));
        send("patch", patch(url));
        assertEquals(Arrays.asList(2000, 2001), finishes(2));
        // a second patch while one runs is refused
        send("patch", patch(url));
        send("patch", patch(url));
        // The overlapping patch is refused at once with 2003, before the running one finishes with
        // 0, so the finishes arrive in that order.
        assertEquals(Arrays.asList(2000, 2001, 2003, 0), finishes(4));
        server.shutdown();
        send("patch", patch(url));
        // With the server shut down the connection itself fails, which answers 2002.
        assertEquals(Arrays.asList(2000, 2001, 2003, 0, 2002), finishes(5));
    }

    @Test
    public void entriesOutsideTheTargetFolderAreNotWritten() throws Exception {
        openGame();
        // The entry ../evil.txt would resolve to files/evil.txt, one level above the target
        // folder.
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("../evil.txt", "X", "ok.txt", "O"))));
        send("patch", patch(server.url("/p/patch_3.zip").toString()));
        assertEquals(Arrays.asList(0), finishes(1));
        assertFalse(new File(app().getFilesDir(), "evil.txt").exists());
        assertEquals("O", text("tcg-remote-assets/ok.txt"));
        // A skipped entry is not counted, so the unzip total is 1, not 2.
        assertEquals(1, answer("patchUnzipProgress").getJSONObject("args").getInt("total"));
    }

    @Test
    public void anInterruptedDownloadResumes() throws Exception {
        openGame();
        byte[] whole = zip("a.txt", "resumed");
        // A .temp file next to the zip's name holds a partial download. Ten bytes of the real zip
        // are written first, as an interrupted transfer would leave them.
        File temp = new File(app().getFilesDir(), "patch/patch_4.zip.temp");
        temp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(whole, 0, 10);
        }
        server.enqueue(new MockResponse().setResponseCode(206)
                .setBody(new Buffer().write(Arrays.copyOfRange(whole, 10, whole.length))));
        send("patch", patch(server.url("/p/patch_4.zip").toString()));
        assertEquals(Arrays.asList(0), finishes(1));
        RecordedRequest request = server.takeRequest();
        // The ten bytes already on disk make the request ask for bytes=10-, and the 206 body is
        // appended after them.
        assertEquals("bytes=10-", request.getHeader("RANGE"));
        assertEquals("resumed", text("tcg-remote-assets/a.txt"));

        // a server that ignores the range sends the whole file, which replaces the part
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(whole, 0, 10);
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("a.txt", "whole"))));
        send("patch", patch(server.url("/p/patch_4.zip").toString()));
        assertEquals(Arrays.asList(0, 0), finishes(2));
        assertEquals("whole", text("tcg-remote-assets/a.txt"));
    }

    @Test
    public void thePatchUnzipsWhileTheMainThreadIsBusy() throws Exception {
        openGame();
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("a.txt", "A"))));
        // the main looper is not run while the patch comes in
        NativeCall.callNative("{\"msg\":\"patch\",\"args\":" + patch(server.url("/p/patch_5.zip").toString()) + "}");
        File unzipped = new File(app().getFilesDir(), "tcg-remote-assets/a.txt");
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 seconds with real sleeps, since nothing here runs the looper.
        while (!unzipped.isFile() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(unzipped.isFile());
        // The finish answer is checked only after the unzipped file exists.
        assertEquals(Arrays.asList(0), finishes(1));
    }

    @Test
    public void theCleanResDialogCleansOnConfirmAndFileKeyAnswers() throws Exception {
        openGame();
        new File(app().getFilesDir(), "tcg-remote-assets/x").mkdirs();
        // The dialog appears only after idle, and only then can the latest AlertDialog be found.
        NativeCall.showCleanResDialog();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the dialog, which removes the folder and answers
        // cleanFinish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(answer("cleanFinish") != null);
        assertFalse(new File(app().getFilesDir(), "tcg-remote-assets").exists());

        send("getFileKey", "{}");
        // Only the presence of a key is checked, not its value.
        assertTrue(answer("getFileKey").getJSONObject("args").has("key"));
    }
}
