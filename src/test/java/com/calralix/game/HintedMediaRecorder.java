/*
 * MediaRecorder shadow that stores the orientation hint on each recorder, can fail one prepare on
 * demand, and writes a fixed sixteen-byte header at the output path when recording stops. The
 * static `refusePrepare` flag is consumed by the next prepare of any recorder, which then throws a
 * checked IOException even though the shadow method declares none.
 */
package com.calralix.game;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Robolectric's MediaRecorder, keeping the orientation hint it is given, and leaving a video at its
 * output path when it stops, as a device's recorder does (an MP4 file type box). A test may have it
 * refuse a prepare.
 */
@Implements(MediaRecorder.class)
public class HintedMediaRecorder extends ShadowMediaRecorder {
    /**
     * -1 until `setOrientationHint` is called.
     */
    public int orientationHint = -1;
    /** The device's recorder refuses the next prepare, as when its encoder is taken. */
    public static boolean refusePrepare = false;

    @Implementation
    protected void setOrientationHint(int degrees) {
        orientationHint = degrees;
    }

    @Implementation
    protected void prepare() {
        if (refusePrepare) {
            // Cleared before throwing, so only one prepare fails and later ones succeed; the flag
            // is static, so whichever recorder prepares next consumes it.
            refusePrepare = false;
            // Binding T to RuntimeException lets this compile without a throws clause, while the
            // IOException itself is what propagates at run time.
            HintedMediaRecorder.<RuntimeException>raise(new IOException("encoder unavailable"));
        }
        super.prepare();
    }

    /** MediaRecorder.prepare throws IOException, which the shadow's signature does not declare. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable e) throws T {
        // The cast to T is erased, so nothing checks it at run time.
        throw (T) e;
    }

    @Implementation
    protected void stop() {
        // Super runs first so the shadow finishes its stop before the file is written.
        super.stop();
        try {
            Files.write(Paths.get(getOutputPath()), new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
        } catch (IOException e) {
            // Wrapped because `stop` declares no checked exceptions.
            throw new UncheckedIOException(e);
        }
    }
}
