/*
 * Hook that receives the Application; DefaultSdk keeps one in a static field.
 */
package com.calralix.game.sdkapi;

import android.app.Application;

public interface AppInitializer {
    void init(Application app);
}
