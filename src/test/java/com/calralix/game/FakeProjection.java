/*
 * Binder stub that stands in for the system's media projection when a screen capture is granted.
 * `grantedResult` places a new instance's binder in the extra that MediaProjectionManager reads
 * from the prompt's result. Capability queries return fixed answers, `stop` sets a flag, and the
 * task id and launch cookie are stored and returned unchanged.
 */
package com.calralix.game;

import android.app.ActivityOptions;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;

/**
 * The system's side of a granted screen capture, which Robolectric has no shadow for: the token
 * the capture prompt hands back when the player allows it.
 */
public class FakeProjection extends IMediaProjection.Stub {
    /**
     * Set by `stop` and never reset.
     */
    public boolean stopped = false;
    /**
     * -1 until `setTaskId` is called.
     */
    private int taskId = -1;
    private ActivityOptions.LaunchCookie cookie = null;

    /** The result data of the capture prompt, the player having allowed it. */
    public static Intent grantedResult() {
        Intent data = new Intent();
        // A Stub's binder is the stub itself, so in the same process the receiver talks to this
        // object directly.
        data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new FakeProjection().asBinder());
        return data;
    }

    @Override public void start(IMediaProjectionCallback callback) {}
    @Override public void stop() { stopped = true; }
    @Override public boolean canProjectAudio() { return true; }
    @Override public boolean canProjectVideo() { return true; }
    @Override public boolean canProjectSecureVideo() { return false; }
    /**
     * The flags come back unchanged.
     */
    @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
    @Override public void registerCallback(IMediaProjectionCallback callback) {}
    @Override public void unregisterCallback(IMediaProjectionCallback callback) {}
    @Override public ActivityOptions.LaunchCookie getLaunchCookie() { return cookie; }
    @Override public int getTaskId() { return taskId; }
    @Override public void setLaunchCookie(ActivityOptions.LaunchCookie launchCookie) { cookie = launchCookie; }
    @Override public void setTaskId(int id) { taskId = id; }
    /**
     * The projection stays valid even after `stop`.
     */
    @Override public boolean isValid() { return true; }
    @Override public void notifyVirtualDisplayCreated(int displayId) {}
}
