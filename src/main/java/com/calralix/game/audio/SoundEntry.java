/*
 * Bookkeeping for one SoundPool sample: its load parameters, play settings and stream.
 */
package com.calralix.game.audio;

class SoundEntry {
    public int soundId;
    public String path;
    public float volume;
    public int priority = 0;
    public int loop;
    public int streamId;
    public long startTime;
    public boolean cache = false;
}
