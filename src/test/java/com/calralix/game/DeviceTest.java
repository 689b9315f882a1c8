/*
 * Tests that open the game and send it bridge messages for device features, then check both
 * Robolectric's system shadows and the answers the game hands back. The first test covers
 * vibration, the clipboard, opening a link as a view intent, and the battery before and after a
 * sticky battery broadcast. The second registers fake sensors, feeds one reading each while the
 * game listens, and reads the orientation it reports.
 */
package com.calralix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Vibrator;

import com.calralix.game.utils.SensorMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class DeviceTest extends GameHarness {

    @Test
    public void vibrateClipboardUrlAndBattery() throws Exception {
        openGame();
        send("vibrate", "{\"duration\":50}");
        // The vibrator shadow records the duration of the last vibration in milliseconds.
        assertEquals(50, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        send("copyToClipboard", "{\"text\":\"邀请码 TD42\"}");
        assertTrue(answer("copyToClipboard").getJSONObject("args").getBoolean("success"));
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 TD42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        send("openUrl", "{\"url\":\"https://example.com/td\"}");
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/td", view.getDataString());

        // no battery report yet
        send("getBatteryInfo", "{}");
        // Before any ACTION_BATTERY_CHANGED broadcast, the game answers with success false.
        assertFalse(answer("getBatteryInfo").getJSONObject("args").getBoolean("success"));
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        // Idling lets the game's receiver handle the sticky broadcast before the next request.
        idle();
        send("getBatteryInfo", "{}");
        JSONObject battery = answer("getBatteryInfo").getJSONObject("args");
        // Level 45 over scale 100 gives 0.45.
        assertEquals(0.45, battery.getDouble("level"), 1e-6);
        // full is not charging
        assertFalse(battery.getBoolean("charging"));
    }

    @Test
    public void motionIsHeardWhileListening() throws Exception {
        // The sensors are added before the game opens, so they already exist whenever the game
        // looks them up.
        ShadowSensorManager sensors = shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(gravity);
        sensors.addSensor(magnetic);
        openGame();
        send("startMotionListen", "{}");
        assertTrue(sensors.hasListener(SensorMgr.getInstance(), gravity));
        assertTrue(sensors.hasListener(SensorMgr.getInstance(), magnetic));
        // The gravity reading (0, 4.9, 8.5) has a magnitude of about 9.81, and atan2(4.9, 8.5) is
        // about 30 degrees.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {0f, 4.9f, 8.5f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] {0f, 22f, -40f}).build());
        // Idling lets any answer the game posted to the main looper reach the engine.
        idle();
        // tilted 30 degrees about the x axis
        assertEquals(-30, answer("motionChanged").getJSONObject("args").getDouble("beta"), 0.5);

        send("stopMotionListen", "{}");
        // No sensor may keep a listener from SensorMgr once listening stops.
        assertFalse(sensors.hasListener(SensorMgr.getInstance()));
    }
}
