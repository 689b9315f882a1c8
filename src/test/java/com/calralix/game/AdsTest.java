/*
 * Rewarded video ad tests. The TapTap path is driven through initAds, adsIsReady and showRwdAds,
 * and is checked both by the answers and by counting load log lines. The dispatcher path rebuilds
 * the proxy for a build whose adsType is Calralix, then checks which fake module was shown.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calralix.game.sdk.SDKProxy;
import com.calralix.game.utils.NativeCall;
import com.calralix.sdks.FakeAdModule;
import com.tapsdk.tapad.TapRewardVideoAd;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

public class AdsTest extends GameHarness {
    private static final String AD_INFO = "{\"appId\":\"1001\",\"userId\":\"player-1\",\"appName\":\"正中靶心\",\"adUnitId\":\"2001\"}";

    /**
     * Counts the log lines under the tag taptap adn that start with taptap adn doLoadAd; the tests
     * read each such line as one load.
     */
    private static int loads() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("taptap adn")) {
            n += item.msg.startsWith("taptap adn doLoadAd") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void preloadCheckAndShowARewardedVideo() throws Exception {
        grantManifestPermissions();
        openGame();
        send("initAds", AD_INFO);
        // initAds preloads at once, and the preload result arrives as a preloadAdvertise answer.
        assertTrue(answer("preloadAdvertise").getJSONObject("args").getBoolean("success"));
        send("adsIsReady", "{\"adsId\":\"2001\"}");
        assertTrue(answer("adsReady").getJSONObject("args").getBoolean("success"));
        send("showRwdAds", "{\"adsId\":\"2001\"}");
        assertTrue(answer("finishRwdAds").getJSONObject("args").getBoolean("success"));
        // Once the ad has finished, the keep-screen-on flag is clear again.
        assertEquals(0, game.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void failedLoadsRetryFiveTimesThenWaitForTheNextQuestion() throws Exception {
        grantManifestPermissions();
        openGame();
        send("initAds", AD_INFO);
        assertEquals(1, loads());
        // from now on the ad network answers every load with an error
        Field config = Class.forName("com.tapsdk.tapad.TapAdSdk").getDeclaredField("config");
        config.setAccessible(true);
        // config is static, so set is given null as its target.
        config.set(null, null);
        // closing the shown ad loads the next one: a first failure and five retries
        send("showRwdAds", "{\"adsId\":\"2001\"}");
        // 1 + 6 counts the first load from initAds, then one failed load after the show and five
        // retries.
        assertEquals(1 + 6, loads());
        // the script hears that no ad came
        assertFalse(answer("preloadAdvertise").getJSONObject("args").getBoolean("success"));
        send("adsIsReady", "{\"adsId\":\"2001\"}");
        // adsIsReady with no ad starts one more load, so the count rises by one, and it answers
        // errcode -1 at once.
        assertEquals(1 + 6 + 1, loads());
        JSONObject ready = answer("adsReady").getJSONObject("args");
        assertFalse(ready.getBoolean("success"));
        assertEquals(-1, ready.getInt("errcode"));
        // no ad: a show fails at once
        send("showRwdAds", "{\"adsId\":\"2001\"}");
        assertFalse(answer("finishRwdAds").getJSONObject("args").getBoolean("success"));
    }

    @Test
    public void aVideoErrorBeforeTheShowLoadsTheNextAd() throws Exception {
        grantManifestPermissions();
        openGame();
        send("initAds", AD_INFO);
        NativeCall.callNative("{\"msg\":\"showRwdAds\",\"args\":{\"adsId\":\"2001\"}}");
        // The listener of the ad being shown is read out by reflection and told the video failed,
        // as the ad network would tell it.
        Object ad = read(read(SDKProxy.getInstance(), "advertiser"), "rewardVideoAd");
        ((TapRewardVideoAd.RewardAdInteractionListener) read(ad, "listener")).onVideoError();
        // The error starts the next load, making two loads in all, counting the one from initAds.
        assertEquals(2, loads());
        idle();
        assertFalse(answer("finishRwdAds").getJSONObject("args").getBoolean("success"));
    }

    @Test
    public void aShowBeforeAnyPreloadFails() throws Exception {
        // No initAds was sent, so no ad was ever loaded.
        openGame();
        send("showRwdAds", "{\"adsId\":\"2001\"}");
        assertFalse(answer("finishRwdAds").getJSONObject("args").getBoolean("success"));
    }

    /** The build with adsType=Calralix: its dispatcher over the BUADS and GDTADS modules. */
    private FakeAdModule[] calralixAds() throws Exception {
        // adsType is written into the app's manifest meta-data, and SDKProxy's static instance is
        // cleared so getInstance builds a fresh proxy that reads it.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString("adsType", "Calralix");
        Field instance = SDKProxy.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SDKProxy.getInstance().init(app());
        Object dispatcher = read(SDKProxy.getInstance(), "advertiser");
        // The proxy's advertiser must be the dispatcher class before its two modules are read out
        // of it.
        assertEquals(com.calralix.sdks.calralix.AdvertiseImpl.class, dispatcher.getClass());
        openGame();
        return new FakeAdModule[] {(FakeAdModule) read(dispatcher, "mBuadsImpl"), (FakeAdModule) read(dispatcher, "mGdtadsImpl")};
    }

    @Test
    public void calralixAdsGoToTheModuleTheWeightsChoose() throws Exception {
        FakeAdModule[] modules = calralixAds();
        // The weights are 0 for BUADS and 1 for GDTADS, so GDTADS is chosen and shown while BUADS
        // shows nothing.
        send("initAds", "{\"buadsOdd\":0,\"gdtadsOdd\":1}");
        send("adsIsReady", "{\"adsId\":\"a\"}");
        assertTrue(answer("adsReady").getJSONObject("args").getBoolean("success"));
        // asked again before the show: the chosen module is still the one asked
        send("adsIsReady", "{\"adsId\":\"a\"}");
        assertTrue(answer("adsReady").getJSONObject("args").getBoolean("success"));
        send("showRwdAds", "{\"adsId\":\"a\"}");
        assertTrue(answer("finishRwdAds").getJSONObject("args").getBoolean("success"));
        assertEquals(0, modules[0].shown);
        assertEquals(1, modules[1].shown);
    }

    @Test
    public void calralixAdsFallBackToTheOtherModule() throws Exception {
        FakeAdModule[] modules = calralixAds();
        modules[0].ready = false;
        modules[0].errorCode = 40;
        // These weights make BUADS the near-certain first choice; it is not ready, so the
        // dispatcher asks GDTADS, and that module is shown.
        send("initAds", "{\"buadsOdd\":1000000,\"gdtadsOdd\":1}");
        send("adsIsReady", "{\"adsId\":\"a\"}");
        assertTrue(answer("adsReady").getJSONObject("args").getBoolean("success"));
        send("showRwdAds", "{\"adsId\":\"a\"}");
        assertEquals(1, modules[1].shown);

        // neither ready: the error of the last module asked is reported
        modules[1].ready = false;
        modules[1].errorCode = 50;
        send("initAds", "{\"buadsOdd\":1000000,\"gdtadsOdd\":1}");
        send("adsIsReady", "{\"adsId\":\"a\"}");
        JSONObject ready = answer("adsReady").getJSONObject("args");
        assertFalse(ready.getBoolean("success"));
        // 50, not 40, because GDTADS was asked after BUADS.
        assertEquals(50, ready.getInt("errcode"));
    }

    @Test
    public void calralixAdsWithoutWeightsAreNeverReady() throws Exception {
        calralixAds();
        // No initAds was sent, so no weights are set: the ad is not ready, and no preload answer
        // is recorded either.
        send("adsIsReady", "{\"adsId\":\"a\"}");
        assertFalse(answer("adsReady").getJSONObject("args").getBoolean("success"));
        assertNull(answer("preloadAdvertise"));
    }
}
