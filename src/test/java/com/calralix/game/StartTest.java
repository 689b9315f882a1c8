/*
 * Covers three ways the app starts. A second SplashActivity can be launched into a task that
 * already has one. The manifest can lack the adsType meta-data. The oversea application class can
 * be set through @Config. In each case the test checks which activity opens or which SDK modules
 * get wired.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calralix.game.activity.SplashActivity;
import com.calralix.game.sdk.SDKProxy;
import com.calralix.game.sdkapi.DefaultSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

public class StartTest extends GameHarness {

    @Test
    public void relaunchIntoTheTaskOnlyHandsItsIntentOn() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class, new Intent("relaunch")).setup().get();
        // The second splash finishes at once, while the first one stays open.
        assertTrue(second.isFinishing());
        assertTrue(!first.isFinishing());
        // the game screen opens once, from the first splash
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void withoutAnAdsTypeTheSdkTypeChoosesTheAds() throws Exception {
        // Removes adsType from the package's live meta-data; this affects SDKProxy only once its
        // singleton is built again.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.remove("adsType");
        Field instance = SDKProxy.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance field means the next getInstance cannot hand back the proxy
        // that was set up at start, so init reads the changed meta-data.
        instance.set(null, null);
        SDKProxy.getInstance().init(app());
        // Without adsType, the ads come from the calralix module instead of the taptap module that
        // the default manifest selects.
        assertEquals(com.calralix.sdks.calralix.AdvertiseImpl.class, read(SDKProxy.getInstance(), "advertiser").getClass());
    }

    @Test
    @Config(application = CalralixOverseaApplication.class)
    public void overseaBuildStartsTheSameSdks() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CalralixOverseaApplication);
        assertTrue(DefaultSdk.sdk instanceof com.calralix.sdks.calralix.SDKImpl);
        // The oversea application wires the same calralix SDK and taptap ads as the default
        // application.
        assertEquals(com.calralix.sdks.taptap.AdvertiseImpl.class, read(SDKProxy.getInstance(), "advertiser").getClass());
    }
}
