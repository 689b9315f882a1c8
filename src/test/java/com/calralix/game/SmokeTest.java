/*
 * Boots the app under Robolectric and follows its start path. It checks the application class the
 * manifest names, then the splash screen, which starts the game activity only after its delay and
 * then finishes. Last, it checks which SDK implementations end up in DefaultSdk and SDKProxy.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calralix.game.activity.SplashActivity;
import com.calralix.game.sdk.SDKProxy;
import com.calralix.game.sdkapi.DefaultSdk;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class SmokeTest extends GameHarness {

    @Test
    public void startsAsTheManifestDeclaresAndOpensTheGameAfterTheSplash() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CalralixApplication);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Two idles of 500 ms bracket the splash delay: nothing has started after 500 ms, and
        // AppActivity has started by 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // With the default manifest, the calralix SDK is the platform SDK and the ads come from
        // the taptap module.
        assertTrue(DefaultSdk.sdk instanceof com.calralix.sdks.calralix.SDKImpl);
        assertTrue(read(SDKProxy.getInstance(), "advertiser") instanceof com.calralix.sdks.taptap.AdvertiseImpl);
    }
}
