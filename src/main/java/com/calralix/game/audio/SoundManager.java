/*
 * Plays short sound effects through one SoundPool kept by a lazily created singleton. loadSound
 * starts an asynchronous load and records a SoundEntry under the sample id. The load-complete
 * listener looks that entry up, drops its pending markers and plays it at once. When the caller
 * asked for caching, it also keeps the entry in cached by path, so stopSound can stop its stream.
 * Once loadingCount reaches maxStreams, the next load rebuilds the pool, which drops every pending
 * and cached entry.
 */
package com.calralix.game.audio;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

import com.calralix.game.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class SoundManager {

    private SoundPool soundPool = null;
    /**
     * Counts loads started since the last reset, not loads still pending. It only goes back to
     * zero in reset.
     */
    private int loadingCount = 0;
    private int maxStreams = 20;
    private String tag = "sound";
    /**
     * Paths with a load in flight. A path here blocks a second load of the same path until its
     * load completes.
     */
    private HashMap<String, Boolean> loading = new HashMap<>();
    /**
     * Maps sample id to entry while loading. Entries leave this map when their load completes.
     */
    private SparseArray<SoundEntry> sounds = new SparseArray<>();
    private static SoundManager instance;
    /**
     * Paths of finished loads that asked for caching, each mapped to its entry with the streamId
     * it last played on.
     */
    private HashMap<String, SoundEntry> cached = new HashMap<>();

    // region -- singleton

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    private SoundManager() {
        reset();
    }

    // endregion

    // region -- private

    private void recycleIfFull() {
        // Example: with maxStreams 20, the 21st load since the last reset calls reset first, so it
        // runs on a new pool.
        if (loadingCount >= maxStreams) {
            reset();
        }
    }

    private void reset() {

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        // reset also runs in the constructor, so a pool exists as soon as getInstance returns.
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

                SoundEntry entry = sounds.get(sampleId);

                if (entry == null) {
                    Logger.error(tag, "invalid soundId " + sampleId);
                    return;
                }

                loading.remove(entry.path);
                sounds.remove(entry.soundId);

                if (status == 0) {
                    // Loading and playing are one step. Each completed load plays at once, with
                    // the volume given to loadSound and with loop left at 0.
                    entry.streamId = soundPool.play(entry.soundId, entry.volume, entry.volume, entry.priority, entry.loop, 1.0f);
                    if (entry.cache) {
                        cached.put(entry.path, entry);
                    }
                } else {
                    Logger.error(tag, "load sound fail, path = " + entry.path);
                }
            }
        });

        // Pending loads and the streams of the old pool are forgotten together with it.
        loading.clear();
        sounds.clear();
        cached.clear();
        loadingCount = 0;
    }

    // endregion

    // region -- public

    public boolean loadSound(Activity activity, String sound, float volume, boolean cache) {

        try {

            // While a path is still loading, further calls for it return false and queue no extra
            // loads.
            if (loading.get(sound) != null) {
                Logger.debug(tag, String.format("sound %s is loading currently", sound));
                return false;
            }

            recycleIfFull();

            Logger.debug(tag, String.format("play sound = %s, volume = %f", sound, volume));

            int id;

            String cachePath = activity.getFilesDir().getAbsolutePath() + "/tcg-remote-assets/" + sound;
            Logger.debug(tag, String.format("try find %s in cache", cachePath));

            if (new File(cachePath).exists()) {
                Logger.debug(tag, "load from cache");
                id = soundPool.load(cachePath, 1);
            } else {
                Logger.debug(tag, "load from bundle");
                AssetFileDescriptor afd = activity.getAssets().openFd(sound);
                id = soundPool.load(afd, 1);
                afd.close();
            }

            // An id of 0 is treated as failure. Nothing is recorded, so the same path can be tried
            // again.
            if (id == 0) {
                Logger.error(tag, "can't load sound" + sound);
                return false;
            }

            SoundEntry entry = new SoundEntry();
            entry.soundId = id;
            entry.volume = volume;
            entry.path = sound;
            entry.priority = 1;
            entry.startTime = System.currentTimeMillis();
            entry.cache = cache;

            // The entry is recorded only after a non-zero id, so the listener can find it by
            // sampleId.
            loading.put(sound, true);
            sounds.put(entry.soundId, entry);

            loadingCount += 1;

            return true;

        } catch (IOException e) {
            Logger.exception(tag, e);
        }

        return false;
    }

    public void clearCache() {
        // Stops and forgets every sample by releasing the whole pool, not only the cached entries.
        reset();
        cached.clear();
    }

    public void stopSound(String path) {
        // Only cached entries can be stopped. An uncached sound, or one still loading, is ignored.
        SoundEntry e = cached.get(path);
        if (e != null) {
            soundPool.stop(e.streamId);
        }
    }

    // endregion
}
