/*
 * Checks how PermissionMgr requests answer their callback. A request built for some permissions
 * asks the game activity under its own request code. The result, routed back through the game's
 * onRequestPermissionsResult, calls onGranted only when every permission is granted. Permissions
 * already held, or a null list, answer at once without a prompt.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.calralix.game.permission.PermissionCallback;
import com.calralix.game.permission.PermissionMgr;
import com.calralix.game.permission.PermissionRequest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PermissionRulesTest extends GameHarness {
    /**
     * Each callback appends here, so the order of the answers can be asserted as one list.
     */
    private final List<String> heard = new ArrayList<>();

    private PermissionRequest request(String... permissions) {
        return PermissionMgr.getInstance().buildRequest(permissions).setCallback(new PermissionCallback() {
            @Override
            public void onGranted() {
                heard.add("granted");
            }

            @Override
            public void onDenied() {
                heard.add("denied");
            }
        });
    }

    @Test
    public void requestsAnswerByTheirResults() throws Exception {
        openGame();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        PermissionRequest camera = request(asked);
        camera.request();
        assertEquals(camera.getRequestCode(), shadowOf(game).getLastRequestedPermission().requestCode);
        // the answer comes back through the game screen, to this request's code only
        game.onRequestPermissionsResult(camera.getRequestCode() + 1, asked, new int[] {-1, -1});
        assertEquals(0, heard.size());
        // One -1 (denied) among the results makes the request denied; with both 0 (granted) it is
        // granted.
        game.onRequestPermissionsResult(camera.getRequestCode(), asked, new int[] {0, -1});
        game.onRequestPermissionsResult(camera.getRequestCode(), asked, new int[] {0, 0});
        // an empty answer: the prompt was dismissed, nothing was granted
        game.onRequestPermissionsResult(camera.getRequestCode(), new String[0], new int[0]);
        assertEquals(List.of("denied", "granted", "denied"), heard);
    }

    @Test
    public void grantedOrMissingPermissionsAnswerWithoutAPrompt() throws Exception {
        grantManifestPermissions();
        openGame();
        request(Manifest.permission.CAMERA).request();
        // A null permission list answers denied, and neither of these requests shows a prompt.
        request((String[]) null).request();
        assertNull(shadowOf(game).getLastRequestedPermission());
        assertEquals(List.of("granted", "denied"), heard);
    }
}
