/*
 * Runs the screen-recording flow under Robolectric, with HintedMediaRecorder shadowing the media
 * recorder. startRecord asks for a media projection, and the granted result starts
 * ScreenRecService. The service starts the ScreenRecorder singleton, which answers
 * startRecordComplete. The tests then stop, save and share the video, and check the refusals: a
 * second start, a recorder that fails to prepare, a cancelled capture prompt and a denied audio
 * permission.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Surface;

import com.calralix.game.recorder.ScreenRecService;
import com.calralix.game.recorder.ScreenRecorder;
import com.calralix.game.td.R;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

/**
 * The shadow keeps the orientation hint it was given and can be told to fail prepare.
 */
@Config(shadows = HintedMediaRecorder.class)
public class RecordTest extends GameHarness {

    /** startRecord, the player allowing the capture, and the system running the service it asks for. */
    private void startRecord() throws Exception {
        send("startRecord", "{}");
        Intent prompt = shadowOf(app()).getNextStartedActivity();
        assertTrue(prompt.getComponent().getClassName().contains("MediaProjectionPermissionActivity"));
        // FakeProjection.grantedResult supplies the data intent that the capture prompt returns on
        // approval.
        shadowOf(game).receiveResult(prompt, Activity.RESULT_OK, FakeProjection.grantedResult());
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(ScreenRecService.class.getName(), service.getComponent().getClassName());
        // The service is built and started by hand from the intent the game asked for.
        Robolectric.buildService(ScreenRecService.class, service).create().startCommand(0, 1);
        idle();
    }

    @Test
    public void recordSaveAndShareTheVideo() throws Exception {
        grantManifestPermissions();
        // With the display at ROTATION_270, the recorder is expected to get an orientation hint of
        // 180.
        Shadow.<ShadowDisplay>extract(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        openGame();
        startRecord();
        assertTrue(answer("startRecordComplete").getJSONObject("args").getBoolean("success"));
        HintedMediaRecorder recorder = Shadow.extract(ScreenRecorder.getInstance().mediaRecorder);
        assertEquals(180, recorder.orientationHint);
        // The bitrate is checked only against a floor of one million bits per second.
        assertTrue(recorder.getVideoEncodingBitRate() >= 1000 * 1000);

        send("stopRecord", "{}");
        assertFalse(ScreenRecorder.getInstance().recording);
        // Stopping the recording also stops the service.
        assertEquals(ScreenRecService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // the video the recorder left is copied into the media store
        assertTrue(send("saveToPhoto", "{}"));
        // The last broadcast sent is the media-scanner request for the saved copy, and its data
        // URI is opened through the content resolver.
        Intent scan = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        try (InputStream in = app().getContentResolver().openInputStream(scan.getData())) {
            assertEquals('f', in.readAllBytes()[4]);
        }

        // the channel SDK has no video share: the player is told
        send("shareVideo", "{}");
        idle();
        // The share failure is shown to the player as a share_fail toast.
        assertEquals(app().getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondStartWhileRecordingIsRefused() throws Exception {
        grantManifestPermissions();
        openGame();
        startRecord();
        // A start while recording answers false and leaves the running recording on.
        send("startRecord", "{}");
        assertFalse(answer("startRecordComplete").getJSONObject("args").getBoolean("success"));
        assertTrue(ScreenRecorder.getInstance().recording);
    }

    @Test
    public void aRecorderThatFailsToPrepareLetsTheProjectionStop() throws Exception {
        grantManifestPermissions();
        openGame();
        // The static flag is set before startRecord so that the recorder's prepare fails.
        HintedMediaRecorder.refusePrepare = true;
        startRecord();
        assertFalse(answer("startRecordComplete").getJSONObject("args").getBoolean("success"));
        // the system stops the capture later
        ScreenRecorder.projectionCallback.onStop();
        assertNull(ScreenRecorder.projection);
        assertEquals(ScreenRecService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aRefusedCaptureOrPermissionEndsTheStart() throws Exception {
        grantManifestPermissions();
        openGame();
        send("startRecord", "{}");
        // A cancelled capture prompt with no data answers false and shows the
        // record_permission_hint toast.
        shadowOf(game).receiveResult(shadowOf(app()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(answer("startRecordComplete").getJSONObject("args").getBoolean("success"));
        assertEquals(app().getString(R.string.record_permission_hint), ShadowToast.getTextOfLatestToast());

        // With RECORD_AUDIO denied, startRecord asks for permissions before any capture prompt.
        shadowOf(app()).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        int before = scripts().size();
        send("startRecord", "{}");
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertNotNull(asked);
        // One denial among the four results is enough to end the start.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1, 0, 0, 0});
        idle();
        // Exactly one new script is sent, and it is the failed startRecordComplete.
        assertEquals(before + 1, scripts().size());
        assertFalse(answer("startRecordComplete").getJSONObject("args").getBoolean("success"));
    }
}
