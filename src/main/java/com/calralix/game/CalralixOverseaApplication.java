/*
 * Application entry for a second build variant. Multidex is installed during attachBaseContext,
 * and onCreate hands the application to the SDK proxy's advertising setup before the ordinary SDK
 * init.
 */
package com.calralix.game;

import androidx.multidex.MultiDex;

import android.app.Application;
import android.content.Context;

import com.calralix.game.sdk.SDKProxy;

public class CalralixOverseaApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to run here, before onCreate and before any class from a secondary dex is
        // touched.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Unlike CalralixApplication, no native libraries load here. A true result from
        // initAdvertise skips init.
        if(SDKProxy.getInstance().initAdvertise(this)) {
            return;
        }
        SDKProxy.getInstance().init(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
