/*
 * Runs the whole app on Robolectric from a message file. It grants permissions, registers sensors
 * and fixes the track length, starts the splash screen, advances the clock one second, and opens
 * the game with the intent the splash started. It then sends a battery broadcast and sends each
 * message line. After every step `pump` advances the looper and calls `playDevice`, which drains
 * Robolectric's queues of started activities and services, notifications, media lines, broadcasts,
 * toasts, dialogs and recorder state, printing each item once. The counters and maps below carry
 * what has already been printed between calls.
 */
package com.calralix.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.Button;
import android.widget.Toast;

import com.calralix.game.activity.SplashActivity;
import com.calralix.game.recorder.ScreenRecorder;
import com.calralix.game.utils.NativeCall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app on Robolectric and plays the game script's part with the messages of a file
 * (-Dmessages=FILE, default examples/messages.txt). Run only when named:
 * mvn -q test -Dtest=GameLauncher -Dmessages=examples/messages.txt
 * Output: "> " a message sent, "= " what callNative returned, "< " a script the engine was handed,
 * "! " what the device did meanwhile (activities and services started, notifications, recording,
 * sounds and music, broadcasts, toasts, dialogs). It also plays the device and the player: it allows
 * every permission and the screen capture, its sensors report one reading while the game listens,
 * sounds and music play, the recorder leaves a video, and the player confirms each dialog.
 */
@Config(shadows = {HintedMediaRecorder.class, DeviceMedia.Sounds.class, DeviceMedia.Music.class})
public class GameLauncher extends GameHarness {
    // Index of the next script to print; the script log only grows, so the index stays valid
    // across pumps.
    private int printed = 0;
    // Start id given to each service's startCommand, counting from 1.
    private int services = 0;
    // Keyed by class name, so a second start of the same service replaces the first controller
    // without destroying it.
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    // Notifications seen in the last round, as id to text, compared with the current ones to find
    // posts and removals.
    private final Map<Integer, String> notes = new HashMap<>();
    private boolean recordingShown = false;
    // The dialog already confirmed, so the same dialog is not clicked twice.
    private AlertDialog dialogShown = null;
    private int broadcasts = 0;
    private int toasts = 0;

    @Test
    public void run() throws Exception {
        // A relative path resolves against the working directory.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("messages", "examples/messages.txt")),
                StandardCharsets.UTF_8);
        grantManifestPermissions();
        ShadowSensorManager sensors = Shadow.extract(app().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        // every source the music player is given is a track of three minutes, ready in 0.1 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 100));
        DeviceMedia.heard.clear();

        System.out.println("application: " + app().getClass().getName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("on screen: " + splash.getClass().getName());
        // Advances the looper clock by one second, so only tasks due within that second run before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(app()).getNextStartedActivity();
        game = Robolectric.buildActivity(org.cocos2dx.javascript.AppActivity.class, next).setup().get();
        System.out.println("on screen: " + game.getClass().getName() + (splash.isFinishing() ? " (splash closed)" : ""));
        // the device's battery, as it announces it to every app
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // The battery broadcast counts as already seen, so it is never printed as a device
        // broadcast.
        broadcasts = shadowOf(app()).getBroadcastIntents().size();
        pump();

        for (String line : lines) {
            // Blank and "#" lines are skipped; every other line is sent verbatim as a whole
            // message.
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            System.out.println("= " + NativeCall.callNative(line));
            pump();
        }
    }

    /**
     * Runs the main looper, and lets the threads it waits on run, until no new script came for
     * about a second (ten seconds at most); prints each new script.
     */
    private void pump() throws Exception {
        // Stops after about one second of wall time with no new script or event, and after ten
        // seconds at most. Each round advances the looper clock by 100 ms and sleeps 50 ms so
        // worker threads can run. A message that causes nothing therefore takes about one second,
        // and a script arriving every half second keeps the pump going until the ten-second limit.
        long start = System.currentTimeMillis();
        long lastNew = start;
        // Sensors are fed once per pump, before the loop.
        feedSensors();
        while (System.currentTimeMillis() - lastNew < 1000 && System.currentTimeMillis() - start < 10000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (playDevice()) {
                lastNew = System.currentTimeMillis();
            }
            List<String> all = scripts();
            for (; printed < all.size(); printed++) {
                System.out.println("< " + all.get(printed));
                lastNew = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }

    /** One reading of each sensor the game listens to: the device tilted 30 degrees, facing north. */
    private void feedSensors() {
        SensorManager manager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = Shadow.extract(manager);
        // Nothing is sent unless some listener is registered on some sensor.
        if (sensors.getListeners().isEmpty()) {
            return;
        }
        float[][] readings = {{0f, 4.9f, 8.5f}, {0f, 22f, -40f}};
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD};
        for (int i = 0; i < types.length; i++) {
            // These are the sensors registered in `run`.
            Sensor sensor = manager.getDefaultSensor(types[i]);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, readings[i]).build());
        }
    }

    /** What the system does for the game meanwhile; true when something happened. */
    private boolean playDevice() throws Exception {
        boolean happened = false;
        Intent started;
        while ((started = shadowOf(app()).getNextStartedActivity()) != null) {
            System.out.println("! activity started: " + started);
            happened = true;
            // A capture prompt is recognized by "MediaProjection" in its class name and is
            // answered as granted to the game's pending request for that intent.
            if (started.getComponent() != null && started.getComponent().getClassName().contains("MediaProjection")) {
                // the player allows the screen capture
                shadowOf(game).receiveResult(started, Activity.RESULT_OK, FakeProjection.grantedResult());
            }
        }
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            System.out.println("! service started: " + service);
            // The started service is built and run here so that its onStartCommand executes; a
            // class that is not a Service throws ClassCastException.
            Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            running.put(cls.getName(), Robolectric.buildService(cls, service).create().startCommand(0, ++services));
            happened = true;
        }
        while ((service = shadowOf(app()).getNextStoppedService()) != null) {
            // A stop for a service the launcher never started is ignored silently.
            ServiceController<? extends Service> controller = running.remove(service.getComponent().getClassName());
            if (controller != null) {
                System.out.println("! service stopped: " + service);
                controller.destroy();
                happened = true;
            }
        }
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Map<Integer, String> now = new HashMap<>();
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            // The text comes from the "android.text" extra; when it is absent the text prints as
            // "null".
            now.put(n.getId(), String.valueOf(n.getNotification().extras.getCharSequence("android.text")));
        }
        // Only ids not seen last round count as posted, so an update under the same id is not
        // reported.
        for (Map.Entry<Integer, String> e : now.entrySet()) {
            if (!notes.containsKey(e.getKey())) {
                System.out.println("! notification posted: id " + e.getKey() + ", " + e.getValue());
                happened = true;
            }
        }
        for (Integer id : notes.keySet()) {
            if (!now.containsKey(id)) {
                System.out.println("! notification removed: id " + id);
                happened = true;
            }
        }
        notes.clear();
        notes.putAll(now);
        // Lines are drained from the head in order, and the app's data folder prefix is cut so
        // paths print relative to it.
        for (; !DeviceMedia.heard.isEmpty(); happened = true) {
            System.out.println("! " + DeviceMedia.heard.remove(0).replace(app().getDataDir() + "/", ""));
        }
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // Covers every broadcast after the battery one, including those the game sends itself.
        for (; broadcasts < sent.size(); broadcasts++, happened = true) {
            Intent broadcast = sent.get(broadcasts);
            System.out.println("! broadcast: " + broadcast.getAction() + (broadcast.getData() == null ? "" : " " + broadcast.getData()));
        }
        List<Toast> shown = shadowOf(app()).getShownToasts();
        for (; toasts < shown.size(); toasts++, happened = true) {
            // The toast text is read by reflection from the shadow's "text" field.
            System.out.println("! toast: " + read(Shadow.extract(shown.get(toasts)), "text"));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the latest dialog is checked, so if two appear within one round only the later one
        // is confirmed.
        if (dialog != null && dialog != dialogShown && dialog.isShowing()) {
            dialogShown = dialog;
            System.out.println("! dialog shown: " + shadowOf(dialog).getMessage());
            // the player confirms it
            Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Assumes the dialog has a positive button; without one, `ok` is null and this line
            // throws.
            System.out.println("! player pressed: " + ok.getText());
            ok.performClick();
            happened = true;
        }
        ScreenRecorder recorder = ScreenRecorder.getInstance();
        // A change of the recorder's flag is printed once per transition.
        if (recorder.recording != recordingShown) {
            recordingShown = recorder.recording;
            if (recordingShown) {
                // Reading the hint requires HintedMediaRecorder to be the shadow in use, which the
                // @Config above arranges.
                HintedMediaRecorder shadow = Shadow.extract(recorder.mediaRecorder);
                int rotation = game.getWindowManager().getDefaultDisplay().getRotation();
                System.out.println("! recording: rotation " + rotation + ", orientation hint " + shadow.orientationHint);
            } else {
                System.out.println("! recording stopped");
            }
            happened = true;
        }
        return happened;
    }
}
