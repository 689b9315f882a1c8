/*
 * Drives the audio managers through the messages the game sends. Sounds and music must play from
 * copies written under files/tcg-remote-assets. SoundManager keeps finished loads in its cached
 * map, and releaseAllSound or enough loads give it a new SoundPool. Missing or failed files play
 * nothing. Robolectric's shadows take the place of the device: a sound plays only once the test
 * reports its path loaded, and music needs media info registered for its exact path.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.calralix.game.audio.MusicManager;
import com.calralix.game.audio.SoundManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

public class SoundTest extends GameHarness {

    /** A sound as a patch leaves it under files/tcg-remote-assets. */
    private static String downloaded(String name) throws Exception {
        File file = new File(app().getFilesDir(), "tcg-remote-assets/" + name);
        // Sub-folders such as sfx/ and bgm/ do not exist yet, and without them the
        // FileOutputStream could not create the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        // The absolute path is the key that the SoundPool and MediaPlayer shadows use for load
        // reports and media info, so callers pass it back to them.
        return file.getAbsolutePath();
    }

    private static SoundPool pool() throws Exception {
        // Fetched afresh on each call because the soundPool field is replaced when the pool is
        // renewed, so a kept reference can go stale.
        return (SoundPool) read(SoundManager.getInstance(), "soundPool");
    }

    @Test
    public void soundsAndMusicPlayFromTheDownloadedCopy() throws Exception {
        openGame();
        String hit = downloaded("sfx/hit.ogg");
        send("playSound", "{\"sound\":\"sfx/hit.ogg\",\"volume\":0.5,\"cache\":true}");
        // Play waits on the load: wasPathPlayed turns true only after the shadow pool reports this
        // path loaded.
        shadowOf(pool()).notifyPathLoaded(hit, true);
        assertTrue(shadowOf(pool()).wasPathPlayed(hit));
        assertTrue(((java.util.Map<?, ?>) read(SoundManager.getInstance(), "cached")).containsKey("sfx/hit.ogg"));
        assertTrue(send("stopSound", "{\"sound\":\"sfx/hit.ogg\"}"));

        String bgm = downloaded("bgm/main.mp3");
        // The shadow player can prepare a data source only when it has media info for it; 60000 is
        // the track length in ms and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bgm), new ShadowMediaPlayer.MediaInfo(60000, 0));
        send("playMusic", "{\"sound\":\"bgm/main.mp3\",\"volume\":0.7}");
        MediaPlayer player = (MediaPlayer) read(MusicManager.getInstance(), "player");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        send("setMusicVolume", "{\"volume\":1.5}");
        // The requested volume of 1.5 reaches the player clamped to 1.0.
        assertEquals(1.0f, shadowOf(player).getLeftVolume(), 0f);
        send("stopMusic", "{}");
        // After stopMusic the player field holds null, so the next playMusic must create a player
        // again.
        assertNull(read(MusicManager.getInstance(), "player"));

        SoundPool before = pool();
        send("releaseAllSound", "{}");
        // releaseAllSound replaces the pool with a new one and empties cached.
        assertNotSame(before, pool());
        assertTrue(((java.util.Map<?, ?>) read(SoundManager.getInstance(), "cached")).isEmpty());
    }

    @Test
    public void aSoundStillLoadingIsRefusedAndTheTwentiethLoadRenewsThePool() throws Exception {
        openGame();
        String first = downloaded("s0.ogg");
        SoundManager sounds = SoundManager.getInstance();
        assertTrue(sounds.loadSound(game, "s0.ogg", 1f, false));
        // The same path asked for again while its first load is still pending is refused with
        // false.
        assertFalse(sounds.loadSound(game, "s0.ogg", 1f, false));
        SoundPool oldPool = pool();
        for (int i = 1; i < 20; i++) {
            downloaded("s" + i + ".ogg");
            assertTrue(sounds.loadSound(game, "s" + i + ".ogg", 1f, false));
        }
        // Twenty accepted loads, s0 to s19, keep the same pool; the refused repeat of s0 is not
        // among them.
        assertEquals(oldPool, pool());
        downloaded("s20.ogg");
        assertTrue(sounds.loadSound(game, "s20.ogg", 1f, false));
        // The twenty-first accepted load, s20, comes with a new pool.
        assertNotSame(oldPool, pool());
        // the renewed pool forgot the loads of the old one: s0 may be asked for again
        assertTrue(sounds.loadSound(game, "s0.ogg", 1f, false));
        // The new load of s0 lives in the renewed pool, so that pool gets the load report and
        // plays it.
        shadowOf(pool()).notifyPathLoaded(first, true);
        assertTrue(shadowOf(pool()).wasPathPlayed(first));
    }

    @Test
    public void missingSoundsAndMusicPlayNothing() throws Exception {
        openGame();
        // With no downloaded file, both managers return false and nothing is loaded.
        assertFalse(SoundManager.getInstance().loadSound(game, "none.ogg", 1f, false));
        assertFalse(MusicManager.getInstance().playMusic(game, "none.mp3", 1f, true));
        // a failed load is not kept for stopSound
        String bad = downloaded("bad.ogg");
        // cache is true here, so the name missing from cached below comes from the failed load and
        // not from the flag.
        SoundManager.getInstance().loadSound(game, "bad.ogg", 1f, true);
        shadowOf(pool()).notifyPathLoaded(bad, false);
        assertFalse(shadowOf(pool()).wasPathPlayed(bad));
        assertFalse(((java.util.Map<?, ?>) read(SoundManager.getInstance(), "cached")).containsKey("bad.ogg"));
    }
}
