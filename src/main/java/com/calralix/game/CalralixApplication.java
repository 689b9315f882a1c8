/*
 * Application entry that installs multidex before anything else, then loads two native libraries
 * and starts the SDK proxy's advertising setup. It runs the full SDK init only when that setup
 * returns false.
 */
package com.calralix.game;

import androidx.multidex.MultiDex;

import android.app.Application;
import android.content.Context;

import com.calralix.game.sdk.SDKProxy;

public class CalralixApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done in attachBaseContext so that classes in secondary dex files can be reached before
        // onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.loadLibrary("msaoaidsec");
        System.loadLibrary("tersafe2");
        if (SDKProxy.getInstance().initAdvertise(this)) {
            return;
        }
        SDKProxy.getInstance().init(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
