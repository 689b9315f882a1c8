/*
 * Records the screen and microphone into a single MP4 in the app's files directory, and can copy
 * that video into the shared video collection. A caller runs init with an activity and then
 * startRecord, which asks for permissions; once they are granted, startCapture either opens the
 * screen-capture consent screen or, when a projection already exists, prepares a MediaRecorder and
 * mirrors the screen onto its surface through a virtual display. The consent result comes back
 * through onActivityResult, which starts ScreenRecService on Android 10 and later or otherwise
 * calls startProjection directly. stop, saveToPhotos and the projection's onStop callback all end
 * in stopRecording. Everything runs through the one instance from getInstance, and the projection
 * is kept in a static field.
 */
package com.calralix.game.recorder;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;

import com.calralix.game.permission.PermissionCallback;
import com.calralix.game.permission.PermissionMgr;
import com.calralix.game.td.R;
import com.calralix.game.utils.Consts;
import com.calralix.game.utils.Logger;
import com.calralix.game.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder {

  /**
   * Maps the display rotation to the orientation hint, in degrees, that is written into the MP4;
   * for example, ROTATION_0 gives 90 and ROTATION_90 gives 0.
   */
  public static final SparseIntArray ORIENTATION_HINTS = new SparseIntArray();

  static {
    ORIENTATION_HINTS.append(Surface.ROTATION_0, 90);
    ORIENTATION_HINTS.append(Surface.ROTATION_90, 0);
    ORIENTATION_HINTS.append(Surface.ROTATION_180, 270);
    ORIENTATION_HINTS.append(Surface.ROTATION_270, 180);
  }

  public static ScreenRecorder instance = null;
  public String tag = "ScreenRecorder";
  public Activity activity;
  public MediaProjectionManager projectionManager;
  public MediaRecorder mediaRecorder;
  /**
   * Set only after mediaRecorder.start() in startCapture and cleared in stopRecording; startRecord
   * refuses to start while it is set, and stop does nothing while it is clear.
   */
  public boolean recording;
  public int densityDpi;
  public int width;
  public int height;
  /**
   * A null value means no capture consent is held yet, so startCapture asks for it instead of
   * recording.
   */
  public static MediaProjection projection;
  public VirtualDisplay virtualDisplay;
  public final String videoName = "BattleVideo";
  /**
   * Length in milliseconds of the last finished recording, computed in stopRecording and saved as
   * the gallery entry's DURATION.
   */
  public long duration;
  public long startTime;
  /**
   * Replaced on every startRecord call, so results from an earlier attempt that arrive late go to
   * the newest callback.
   */
  private RecordCallback callback = null;


  /**
   * Only logs the recorder's error and info codes; it does not stop or reset the recording.
   */
  private class MediaRecCallback implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
      Logger.error(tag, String.format("media recorder error = %d, extra = %d", what, extra));
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
      Logger.debug(tag, String.format("media recorder info = %d, extra = %d", what, extra));
    }
  }

  /**
   * A non-static inner class, so an instance can only be created with an enclosing ScreenRecorder;
   * onResult gets true when capture has started and false when an attempt is refused or fails.
   */
  public abstract class RecordCallback {
    public void onResult(boolean status) {}
  }

  private void notifyResult(boolean status) {
    if (callback != null) {
      callback.onResult(status);
    }
  }

  /**
   * Kept static so that stopProjection can unregister the same object that startProjection
   * registered.
   */
  public static MediaProjection.Callback projectionCallback;
  /**
   * Static and routed through getInstance; null data reports false. The registered onStop tears
   * down the recording when the system ends the projection. Because the projection is set before
   * startCapture runs, that call records rather than asking for consent again.
   */
  public static void startProjection(int resultCode, Intent data) {
    if (data == null) {
      Logger.error(getInstance().tag, "intent data is null!");
      getInstance().notifyResult(false);
      return;
    }

    projectionCallback = new MediaProjection.Callback() {
      @Override
      public void onStop() {
        ScreenRecorder.getInstance().stopRecording();
      }
    };

    projection = getInstance().projectionManager.getMediaProjection(resultCode, data);
    projection.registerCallback(projectionCallback, null);
    getInstance().startCapture();
  }

  /**
   * Mirrors the screen at the size and density read in init onto the recorder's input surface,
   * which only exists after prepare(), so prepareRecorder must succeed first.
   */
  private VirtualDisplay createVirtualDisplay() {
    return projection.createVirtualDisplay(tag,
        width, height, densityDpi,
        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
        mediaRecorder.getSurface(), null /*Callbacks*/, null /*Handler*/);
  }

  /**
   * Unregistering before stop() keeps the projection's onStop from calling stopRecording again
   * during teardown; with no projection, only the log line runs.
   */
  private void stopProjection() {
    if (projection != null) {
      projection.unregisterCallback(projectionCallback);
      projection.stop();
      projection = null;
    }
    Log.i(tag, "MediaProjection stopped");
  }

  public static ScreenRecorder getInstance() {
    if(instance == null) {
      instance = new ScreenRecorder();
    }
    return instance;
  }

  /**
   * Each recording writes to the same files/videos/BattleVideo.mp4, so a new one replaces the
   * last.
   */
  private String getVideoPath() {
    String path = activity.getFilesDir().getAbsolutePath();
    File dir = new File(path);
    Util.browserDir(activity, dir);
    path = new File(dir, "videos").getAbsolutePath() + "/" + videoName + ".mp4";
    return path;
  }

  /**
   * Makes sure that the parent folder of the path from getVideoPath exists before the recorder
   * opens its output file.
   */
  private void ensureVideoDir() {
    String path = activity.getFilesDir().getAbsolutePath();
    File dir = new File(path);
    File sub = new File(dir, "videos");
    if (!sub.exists()) {
      sub.mkdirs();
    }
  }

  /**
   * The setters follow MediaRecorder's required order: sources, then output format, then encoders
   * and sizes, then prepare(). The bit rate is 16 × 1000 × 1000 = 16,000,000 bits per second. If
   * prepare() throws IOException, the recorder is released and nulled, and false is returned.
   */
  private boolean prepareRecorder() {
    try {
      mediaRecorder = new MediaRecorder();
      mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
      mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
      mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
      mediaRecorder.setVideoSize(width, height);
      mediaRecorder.setVideoEncodingBitRate(16 * 1000 * 1000);
      mediaRecorder.setVideoFrameRate(30); //30fps
      mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
      mediaRecorder.setAudioChannels(1);

      // Reads the rotation at the moment recording starts; if the device is at ROTATION_270, the
      // hint is 180.
      int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
      int orientation = ORIENTATION_HINTS.get(rotation);
      mediaRecorder.setOrientationHint(orientation);

      mediaRecorder.setOnErrorListener(new MediaRecCallback());
      mediaRecorder.setOnInfoListener(new MediaRecCallback());
      String path = getVideoPath();
      mediaRecorder.setOutputFile(path);
      Logger.debug(tag, "initRecorder by output file " + path);

      mediaRecorder.prepare();
      return true;
    } catch (IOException e) {
      Logger.exception(tag, e);
      mediaRecorder.reset();
      mediaRecorder.release();
      mediaRecorder = null;
      return false;
    }
  }

  public static boolean isSupported() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  /**
   * Works in two phases: without a projection it only opens the consent screen and reports
   * nothing, and the answer comes back through onActivityResult. With a projection it records and
   * reports the result.
   */
  private void startCapture() {
    if (projection == null) {
      activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), Consts.REQUEST_PRJ_CODE);
      return;
    }

    boolean started;
    if (prepareRecorder()) {
      // The display is created before start() so the encoder gets frames from the moment it
      // starts.
      virtualDisplay = createVirtualDisplay();
      mediaRecorder.start();
      started = true;
      recording = true;
      startTime = System.currentTimeMillis();
      duration = 0;
    } else {
      Util.ToastShort(activity, R.string.record_permission_hint);
      started = false;
    }

    notifyResult(started);
  }

  /**
   * Passes the consent result code and Intent to ScreenRecService as the "code" and "data" extras,
   * and starts it as a foreground service, which is what Android 10 and later expect a media
   * projection to run under.
   */
  @TargetApi(Build.VERSION_CODES.Q)
  private void startRecordService(int code, Intent data) {
    Intent service = new Intent(activity, ScreenRecService.class);
    service.putExtra("code", code);
    service.putExtra("data", data);
    activity.startForegroundService(service);
  }

  /**
   * Every teardown step still runs when stop() throws, for example when nothing valid was
   * recorded. With a null recorder, the NullPointerException from these calls lands in the
   * RuntimeException handler.
   */
  private void stopRecording() {
    try {
      mediaRecorder.setOnErrorListener(null);
      mediaRecorder.setOnInfoListener(null);
      mediaRecorder.stop();
    } catch (IllegalStateException e) {
      Logger.exception(tag, e);
    } catch (RuntimeException e) {
      Logger.exception(tag, e);
    } catch (Exception e) {
      Logger.exception(tag, e);
    }
    // a projection whose recorder failed to prepare has no recorder, but is stopped all the same
    if (mediaRecorder != null) {
      mediaRecorder.reset();
      mediaRecorder.release();
      mediaRecorder = null;
    }

    if (virtualDisplay != null) {
      virtualDisplay.release();
      virtualDisplay = null;
    }

    stopProjection();
    // The service is stopped whether or not it was started; stopService simply does nothing when
    // it is not running.
    activity.stopService(new Intent(activity, ScreenRecService.class));

    recording = false;
    // Computed before startTime is cleared; a start at 1,000 and a stop at 61,000 give 60,000 ms.
    duration = System.currentTimeMillis() - startTime;
    startTime = 0;
  }

  /**
   * Builds a file Uri for the fixed video path without checking that a recording exists, and
   * returns null below Lollipop.
   */
  public Uri getVideoUri() {
    if (!isSupported()) {
      return null;
    }
    String path = getVideoPath();
    return Uri.fromFile(new File(path));

  }

  /**
   * Must run before any other method, because everything else uses the activity. The screen size
   * and density are captured here once, so the video size stays fixed even if the screen rotates
   * later.
   */
  public void init(Activity activity) {
    this.activity = activity;
    if (!ScreenRecorder.isSupported())
      return;

    DisplayMetrics metrics = new DisplayMetrics();
    this.activity.getWindowManager()
        .getDefaultDisplay().getMetrics(metrics);
    densityDpi = metrics.densityDpi;
    width = metrics.widthPixels;
    height = metrics.heightPixels;
    projectionManager = (MediaProjectionManager) this.activity
        .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    projection = null;
    virtualDisplay = null;
    mediaRecorder = null;
    recording = false;
    duration = 0;
    startTime = 0;
    ensureVideoDir();
  }

  /**
   * A cancelled or refused consent, or missing data, shows the permission hint and reports false.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (!ScreenRecorder.isSupported()) {
      Util.ToastShort(activity, R.string.record_not_support);
      notifyResult(false);
      return;
    }

    if (resultCode == Activity.RESULT_OK && data != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        startRecordService(resultCode, data);
      } else {
        startProjection(resultCode, data);
      }
    } else {
      Util.ToastShort(activity, R.string.record_permission_hint);
      notifyResult(false);
    }
  }

  public void release() {
    stopProjection();
  }

  public void onPermissionDenied() {
    Util.ToastShort(activity, R.string.record_permission_hint);
    notifyResult(false);
  }

  /**
   * Support is checked again because this can be reached through the permission callback.
   */
  public void onPermissionGranted() {
    if (!ScreenRecorder.isSupported()) {
      notifyResult(false);
      return;
    }

    startCapture();
  }

  public String getAssetMd5()
  {
    return Md5FileUtil.getRemoteAssetMd5(activity);
  }

  /**
   * An active recording is stopped first, so the MP4 is finished before its size and duration go
   * into the new entry.
   */
  public void saveToPhotos() {
    if (!ScreenRecorder.isSupported()) {
      Util.ToastShort(activity, R.string.record_not_support);
      return;
    }

    if (recording) {
      stopRecording();
    }

    File file = new File(getVideoPath());
    String path = file.getAbsolutePath();
    Logger.debug(tag, "saveToPhoto from file " + path);
    long timeMillis = System.currentTimeMillis();
    ContentValues values = new ContentValues();
    values.put(MediaStore.Video.Media.TITLE, activity.getResources().getString(R.string.app_name));
    values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
    values.put(MediaStore.Video.Media.DATE_MODIFIED, timeMillis);
    values.put(MediaStore.Video.Media.DATE_ADDED, timeMillis);
    values.put(MediaStore.Video.Media.DATE_TAKEN, timeMillis);
    values.put(MediaStore.Video.Media.DURATION, duration);
    values.put(MediaStore.Video.Media.SIZE, file.length());
    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
    // The gallery can't read the app's own files: the video is copied into the new entry, or
    // before Android 10, which takes a file path, into the shared Movies folder.
    File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), file.getName());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
    } else {
      saved.getParentFile().mkdirs();
      values.put(MediaStore.Video.Media.DATA, saved.getAbsolutePath());
    }

    // If the insert returns null, nothing is copied, but the scan broadcast below is still sent
    // with that null Uri.
    Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    if (uri != null) {
      try (InputStream in = new FileInputStream(file);
           OutputStream out = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
               ? activity.getContentResolver().openOutputStream(uri) : new FileOutputStream(saved)) {
        // Copies in 8 KB chunks until read() returns -1; an IOException is logged and the entry
        // stays in place.
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
          out.write(buf, 0, len);
        }
      } catch (IOException e) {
        Logger.exception(tag, e);
      }
    }
    final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
    activity.sendBroadcast(intent);
  }

  /**
   * The callback is stored before any check, so even an immediate refusal reaches the caller.
   */
  public void startRecord(RecordCallback cb) {
    callback = cb;

    if (!ScreenRecorder.isSupported()) {
      Util.ToastShort(activity, R.string.record_not_support);
      notifyResult(false);
      return;
    }

    if (recording) {
      Logger.debug(tag, "recording is started already!");
      notifyResult(false);
      return;
    }

    String[] permissions = new String[] {
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.FOREGROUND_SERVICE,
        Manifest.permission.CAMERA,
    };

    // Granting the permissions continues in onPermissionGranted, which leads to startCapture;
    // refusing them ends in onPermissionDenied, which reports false.
    PermissionMgr.getInstance().buildRequest(permissions)
        .explanation(R.string.record_permission_explain)
        .setCallback(new PermissionCallback() {
          @Override
          public void onGranted() {
            onPermissionGranted();
          }

          @Override
          public void onDenied() {
            onPermissionDenied();
          }
        }).request();

  }

  /**
   * Stopping here does not copy anything to the gallery; saveToPhotos does that and stops an
   * active recording itself.
   */
  public void stop() {
    if (!ScreenRecorder.isSupported()) {
      Util.ToastShort(activity, R.string.record_not_support);
      return;
    }

    if (!recording) {
      Logger.debug(tag, "recording doesn't started yet!");
      return;
    }

    stopRecording();
  }
}
