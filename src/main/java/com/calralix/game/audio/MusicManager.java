/*
 * Plays one background-music track at a time through a single MediaPlayer held by a lazily created
 * singleton. Each playMusic call discards the previous player and builds a fresh one with its
 * listeners. It takes the file from the downloaded-assets folder under the app's files directory
 * when it is there, and from the APK assets otherwise. The player is prepared asynchronously, so
 * playback starts in the prepared listener. setVolume clamps the level and applies it to the
 * current player; stopMusic stops and releases it.
 */
package com.calralix.game.audio;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.calralix.game.utils.Logger;

import java.io.File;
import java.io.IOException;

public class MusicManager {

    /**
     * Null until the first playMusic call, and null again after stopMusic.
     */
    private MediaPlayer player = null;
    private static MusicManager instance;
    /**
     * Clamped level last set by setVolume. playMusic uses its own volume argument instead.
     */
    private float volume = 1.0f;
    private String tag = "music";


    // region -- private

    private MusicManager() {

    }

    // endregion

    // region -- singleton

    public static MusicManager getInstance() {
        if (instance == null) {
            instance = new MusicManager();
        }
        return instance;
    }


    // endregion

    // region -- media player

    private void preparePlayer() {

        Logger.debug(tag, "prepare media player");

        // Releasing first keeps at most one player alive, so a new call abandons any track that is
        // still playing.
        releasePlayer();

        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

            }
        });

        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Logger.error(tag, String.format("onError what = %d, extra = %d", what, extra));
                // On error the player is replaced by a fresh one with no data source, so nothing
                // plays until playMusic is called again.
                preparePlayer();
                return false;
            }
        });

        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                Logger.debug(tag, String.format("onInfo what = %d, extra = %d", what, extra));
                return false;
            }
        });

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback starts here, after prepareAsync has finished, not inside playMusic.
                mediaPlayer.start();
            }
        });

    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    // endregion

    // region -- public

    public boolean playMusic(Activity activity, String music, float volume, boolean loop) {

        try {

            Logger.debug(tag, String.format("play music sound = %s, volue = %f, loop = %s", music, volume, loop));

            preparePlayer();

            // Example: music "bgm/main.mp3" is first looked for at
            // <filesDir>/tcg-remote-assets/bgm/main.mp3. Only if that file is missing is the asset
            // with the same name opened.
            String cache = activity.getFilesDir().getAbsolutePath() + "/tcg-remote-assets/" + music;

            Logger.debug(tag, String.format("try find %s in cache", cache));

            if (new File(cache).exists()) {
                Logger.debug(tag, "load from cache");
                player.setDataSource(cache);
            } else {
                Logger.debug(tag, "load from bundle");
                AssetFileDescriptor fileDescriptor = activity.getAssets().openFd(music);
                player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                // MediaPlayer lets the caller close the descriptor as soon as setDataSource
                // returns.
                fileDescriptor.close();
            }

            player.setVolume(volume, volume);
            player.setLooping(loop);
            player.prepareAsync();

            // True only means preparation has begun. A later failure arrives through the error
            // listener.
            return true;

        } catch (IOException e) {
            Logger.exception(tag, e);

        }

        return false;
    }

    public void setVolume(float v) {
        // Example: 1.5 becomes 1 and -0.2 becomes 0.
        if (v < 0) {
            v = 0;
        }
        if (v > 1) {
            v = 1;
        }
        volume = v;
        if (player != null) {
            player.setVolume(v, v);
        }
    }

    public void stopMusic() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.stop();
        }
        releasePlayer();
        Logger.debug(tag, "stop music");
    }


    // endregion

}
