/*
 * Robolectric shadows for SoundPool and MediaPlayer that write each playback event as a text line
 * into the shared static list `heard`, in call order. Sounds and music opened from an asset
 * descriptor are named by matching the descriptor's start offset against every asset in the
 * package. The SoundPool shadow reports each load later on the main looper, so a caller must idle
 * the looper before the listener fires. The MediaPlayer shadow remembers each player's source so
 * that its start and stop lines can name it.
 */
package com.calralix.game;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher's speaker: Robolectric's SoundPool and MediaPlayer, playing as a device's do. What
 * was heard is kept in {@link #heard} for the launcher to print.
 */
public final class DeviceMedia {
    /**
     * Static and shared by every pool and player shadow, so it outlives a test; nothing here
     * clears it, so a reader clears it or removes entries from the head.
     */
    static final List<String> heard = new ArrayList<>();

    private DeviceMedia() {
    }

    /** The bundled asset that starts at this offset of the app's package, as "assets/PATH". */
    static String assetAt(long offset) {
        // The search starts at the asset root, written as the empty path.
        return find(RuntimeEnvironment.getApplication().getAssets(), "", offset);
    }

    /**
     * Depth-first search that returns the first asset whose descriptor starts at `offset`, or
     * null. For example, a folder "sfx" holding "click.ogg": openFd("sfx") throws, so "sfx" is
     * listed, and "sfx/click.ogg" gives "assets/sfx/click.ogg".
     */
    private static String find(AssetManager assets, String dir, long offset) {
        try {
            for (String name : assets.list(dir)) {
                // Root entries get no leading slash, because asset paths are relative to the asset
                // root.
                String path = dir.isEmpty() ? name : dir + "/" + name;
                try (AssetFileDescriptor afd = assets.openFd(path)) {
                    if (afd.getStartOffset() == offset) {
                        return "assets/" + path;
                    }
                } catch (IOException e) {
                    // a folder, or a compressed file
                    String found = find(assets, path, offset);
                    if (found != null) {
                        return found;
                    }
                }
            }
        } catch (IOException e) {
            // not a folder
        }
        // Also reached when nothing matches; callers then store and print the word "null" as the
        // path.
        return null;
    }

    /** Each load finishes on the main looper: a file that exists loads, a missing one fails. */
    @Implements(SoundPool.class)
    public static class Sounds extends ShadowSoundPool {
        /**
         * The framework SoundPool, which is handed to the listener as the pool, as a device does.
         */
        @RealObject
        private SoundPool pool;
        /**
         * Kept here so the posted callback can read it when it runs.
         */
        private SoundPool.OnLoadCompleteListener listener;
        /**
         * Sound id to path, so `_play` can name what it plays; entries are never removed.
         */
        private final Map<Integer, String> paths = new HashMap<>();

        @Implementation
        protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
            super.setOnLoadCompleteListener(listener);
            this.listener = listener;
        }

        @Implementation
        protected int load(String path, int priority) {
            // A path counts as found only if it names an existing regular file; a missing path or
            // a folder loads with failure status 1.
            return loaded(path, priority, new File(path).isFile());
        }

        @Implementation
        protected int load(AssetFileDescriptor afd, int priority) {
            // A load from a descriptor always succeeds; its name comes from the descriptor's
            // offset in the package.
            return loaded(assetAt(afd.getStartOffset()), priority, true);
        }

        private int loaded(String path, int priority, boolean found) {
            int id = super.load(path, priority);
            paths.put(id, path);
            // Posted rather than called, so the caller receives the id before the listener runs.
            // The listener field is read when the post runs, so a listener set after `load` still
            // hears it.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    // Status 0 reports success; 1 reports a missing file.
                    listener.onLoadComplete(pool, id, found ? 0 : 1);
                }
            });
            return id;
        }

        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
            // An id that was never loaded prints as "null".
            heard.add("sound played: " + paths.get(soundId));
            return super._play(soundId, left, right, priority, loop, rate, playerId);
        }
    }

    /** Keeps the source each player is given, and tells when one starts and stops playing. */
    @Implements(MediaPlayer.class)
    public static class Music extends ShadowMediaPlayer {
        private String source;

        @Implementation
        protected void setDataSource(String path) throws IOException {
            source = path;
            super.setDataSource(path);
        }

        @Implementation
        protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
            // Only the offset identifies the asset; the descriptor and length are still passed on
            // to the shadow.
            source = assetAt(offset);
            super.setDataSource(fd, offset, length);
        }

        @Implementation
        protected void start() {
            super.start();
            // Only a start that actually moved the shadow to STARTED is recorded, so an ignored
            // start adds no line.
            if (getState() == State.STARTED) {
                heard.add("music playing: " + source);
            }
        }

        @Implementation
        protected void _stop() {
            // Checked before calling super, because super moves the player out of STARTED and the
            // check would then always fail.
            stopped();
            super._stop();
        }

        @Implementation
        protected void _release() {
            stopped();
            super._release();
        }

        private void stopped() {
            // A player that is paused or never started adds no stop line.
            if (getState() == State.STARTED) {
                heard.add("music stopped: " + source);
            }
        }
    }
}
