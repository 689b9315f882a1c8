/*
 * Base for Robolectric tests that open AppActivity and play the game script's side of the bridge.
 * `send` builds a JSON message, passes it to NativeCall.callNative and idles the main looper so
 * posted work runs. Answers are recovered from the log entries under the bridge tag, which hold
 * each script the engine was handed, and `payload` parses them. After each test, the static fields
 * of listed classes are nulled so the next test builds fresh singletons.
 */
package com.calralix.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.calralix.game.utils.NativeCall;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game as the manifest declares it and plays the game script's part: messages go to
 * NativeCall.callNative, answers are read from the scripts the engine stand-in was handed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    /**
     * Loaded by name in `forgetGame`; every class must be on the test classpath, or Class.forName
     * throws and the cleanup fails.
     */
    private static final String[] SINGLETONS = {
        "com.calralix.game.sdk.SDKProxy", "com.calralix.game.utils.NativeCall", "app.wechat.WechatWrapper",
        "com.calralix.game.permission.PermissionMgr", "com.calralix.game.audio.SoundManager",
        "com.calralix.game.audio.MusicManager", "com.calralix.game.utils.PatchDownloader",
        "com.calralix.game.utils.ApkInstaller", "com.calralix.game.utils.SensorMgr",
        "com.calralix.game.recorder.ScreenRecorder", "com.calralix.game.system.BatteryReceiver",
        "com.calralix.game.utils.GlobalConfig", "com.calralix.game.activity.SplashActivity",
        "org.cocos2dx.javascript.AppActivity", "com.calralix.game.sdkapi.DefaultSdk",
        "com.tapsdk.bootstrap.TapBootstrap", "com.tapsdk.bootstrap.account.TDSUser",
        "com.tapsdk.tapad.TapAdSdk", "com.tapsdk.moment.TapMoment",
    };

    protected AppActivity game;

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The player allowed every permission the manifest asks for. */
    protected static void grantManifestPermissions() throws Exception {
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app()).grantPermissions(info.requestedPermissions);
    }

    protected AppActivity openGame() {
        // `setup` drives the activity through create, start and resume; idling then runs whatever
        // those steps posted.
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        return game;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean send(String msg, String args) {
        // The message is built by concatenation, so `msg` is not escaped and `args` must already
        // be JSON text. For example, ("vibrate", "{\"duration\":50}") becomes
        // {"msg":"vibrate","args":{"duration":50}}.
        boolean handled = NativeCall.callNative("{\"msg\":\"" + msg + "\",\"args\":" + args + "}");
        idle();
        return handled;
    }

    /** Every script the engine was handed, in order. */
    protected static List<String> scripts() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            out.add(item.msg);
        }
        return out;
    }

    /** The message object of a cc.native.callJs / callJsSys script. */
    protected static JSONObject payload(String script) throws Exception {
        // Takes the text between the first "('" and the last "')", then undoes the escaping of
        // quotes and backslashes. For example, cc.native.callJsSys('{"msg":"onBackPressed"}')
        // yields {"msg":"onBackPressed"}.
        String body = script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"));
        return new JSONObject(body.replace("\\'", "'").replace("\\\\", "\\"));
    }

    /** The last answer with this msg, or null. */
    protected static JSONObject answer(String msg) throws Exception {
        // Every logged script is parsed, so a script not in this form throws a JSONException; when
        // several match, the last one wins.
        JSONObject found = null;
        for (String script : scripts()) {
            JSONObject o = payload(script);
            if (msg.equals(o.optString("msg"))) {
                found = o;
            }
        }
        return found;
    }

    /** A field of an object, read through its class and superclasses. */
    protected static Object read(Object target, String name) throws Exception {
        // Searches from the most derived class upward, so a subclass field hides a superclass
        // field with the same name.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Runs the main looper until the answer comes from another thread, five seconds at most. */
    protected static JSONObject await(String msg) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        JSONObject found;
        // An earlier answer with the same msg ends the wait at once; on timeout the result is
        // null, not an exception.
        while ((found = answer(msg)) == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        return found;
    }

    /** The singletons outlive a test in Robolectric's sandbox: the next test starts a new game. */
    @After
    public void forgetGame() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName(name);
            for (Field f : cls.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Only static fields that are non-final and hold objects other than String are
                // reset; primitives and strings keep their values.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !f.getType().isPrimitive()
                        && f.getType() != String.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
