package com.calralix.game;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Robolectric's MediaRecorder, keeping the orientation hint it is given. */
@Implements(MediaRecorder.class)
public class HintedMediaRecorder extends ShadowMediaRecorder {
    public int orientationHint = -1;

    @Implementation
    protected void setOrientationHint(int degrees) {
        orientationHint = degrees;
    }
}
