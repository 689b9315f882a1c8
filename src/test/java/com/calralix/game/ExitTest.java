/*
 * Checks the loading screen, the back key and the exit flow of the game activity. The loading
 * message removes one of the two content views. The back key is forwarded to the script as an
 * onBackPressed system message without finishing the activity. exitGame shows a confirmation
 * dialog, and its positive button sends a system script and a success answer.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExitTest extends GameHarness {

    @Test
    public void exitDialogBackKeyAndLoadingScreen() throws Exception {
        openGame();
        ViewGroup content = game.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        send("onShowLoading", "{}");
        assertEquals(1, content.getChildCount());

        game.onBackPressed();
        idle();
        // The last script handed to the engine must be exactly this system message.
        assertEquals("cc.native.callJsSys('{\"msg\":\"onBackPressed\"}');", scripts().get(scripts().size() - 1));
        assertTrue(!game.isFinishing());

        send("exitGame", "{}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Pressing the positive button acts as the player confirming the exit.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(scripts().get(scripts().size() - 1).startsWith("cc.native.callJsSys("));
        assertTrue(answer("exitGame").getJSONObject("args").getBoolean("success"));
    }
}
