/*
 * Stand-in for the Cocos2d-x engine's activity (not served by any registry). The real one runs the
 * game script on a GL thread; this one has no renderer and no script: the content is an empty
 * FrameLayout and runOnGLThread runs its task on the main looper, in order.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
