/*
 * Downloads a zip archive into the app's files directory under "patch", resuming a partial
 * download where it can, then extracts it into a cache subdirectory. Progress and a final error
 * code go to the JavaScript side as JSON messages through NativeCall. A single shared instance
 * holds all state, and init must supply the Activity before downloadPatch is called. downloadPatch
 * records the URL and target, builds the HTTP client once, and posts the download setup to the UI
 * thread. The response is handled on OkHttp's callback thread and extraction runs on a new thread;
 * the success and failure branches end in _onFinish, which clears the busy flag.
 */
package com.calralix.game.utils;

import android.app.Activity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补丁下载器
 */
public class PatchDownloader {
  private static String TAG = "PatchDownloader";

  private static PatchDownloader _instance = null;

  /**
   * Creates the instance on first use; synchronized so that concurrent first calls get the same
   * object.
   */
  public static synchronized PatchDownloader getInstance() {
    if (_instance == null) {
      _instance = new PatchDownloader();
    }
    return _instance;
  }

  /**
   * Built on the first downloadPatch call and reused by later downloads.
   */
  private OkHttpClient _httpClient = null;

  /**
   * Must run before downloadPatch or CleanCache, because both dereference _mContext.
   */
  public void init(Activity context) {
    _mContext = context;
  }

  /**
   * Set true when the download task starts and false only in _onFinish; while it is true,
   * downloadPatch reports 2003 and returns at once.
   */
  private boolean _isProcessing = false;
  private String _patchUrl = null;
  /**
   * Last segment of the URL, e.g. "a/b/p1.zip?x=1" gives "p1.zip?x=1", including any query string.
   */
  private String _patchFileName = null;
  /**
   * Relative to getFilesDir(); the archive is extracted there.
   */
  private String _cacheDir = null;
  private String _tempFileNameSuffix = ".temp";
  private String _patchDirName = "patch";

  /**
   * Clears the busy flag before sending {"msg":"patchFinish","args":{"errcode":n}}, so a JS
   * handler may start another download straight away; 0 means extraction completed.
   */
  private void _onFinish(int errcode) {
    try {
      Logger.debug(TAG, String.format("_onFinish errcode = %d", errcode));
      _isProcessing = false;
      JSONObject ret = new JSONObject();
      ret.put("msg", "patchFinish");
      JSONObject args = new JSONObject();
      args.put("errcode", errcode);
      ret.put("args", args);
      NativeCall.getInstance().callJs(ret.toString());
    } catch (JSONException e) {
      Logger.exception(TAG, e);
    }
  }

  /**
   * Reports byte counts; total stays -1 when the response length is unknown.
   */
  private void _onProgress(long current, long total) {
    try {
      JSONObject ret = new JSONObject();
      ret.put("msg", "patchProgress");
      JSONObject args = new JSONObject();
      args.put("current", current);
      args.put("total", total);
      ret.put("args", args);
      NativeCall.getInstance().callJs(ret.toString());
    } catch (JSONException e) {
      Logger.exception(TAG, e);
    }
  }

  private void _onZipProgress(int current, int total) {
    try {
      JSONObject ret = new JSONObject();
      ret.put("msg", "patchUnzipProgress");
      JSONObject args = new JSONObject();
      args.put("current", current);
      args.put("total", total);
      ret.put("args", args);
      NativeCall.getInstance().callJs(ret.toString());
    } catch (JSONException e) {
      Logger.exception(TAG, e);
    }
  }

  private Activity _mContext = null;

  /**
   * Recursively removes files/tcg-remote-assets if it exists; this path does not depend on
   * _cacheDir.
   */
  public void CleanCache() {
    String path = this._mContext.getFilesDir().getAbsolutePath() + "/tcg-remote-assets";
    File dir = new File(path);
    if (dir.exists() && dir.isDirectory()) {
      Util.deleteDirectory(path);
    }
  }

  public void downloadPatch(String patchUrl, String cacheDir) {
    if (_isProcessing) {
      _onFinish(2003);
      return;
    }
    _patchUrl = patchUrl;
    _cacheDir = cacheDir;
    // A URL with no "/" falls back to the fixed name "patch_unknown".
    int pos = patchUrl.lastIndexOf("/");
    if (pos != -1) {
      _patchFileName = patchUrl.substring(pos + 1);
    } else {
      _patchFileName = "patch_unknown";
    }
    if (_httpClient == null) {
      _httpClient = new OkHttpClient()
          .newBuilder()
          .followRedirects(true)
          .followSslRedirects(true)
          .build();
    }

    _startDownloadTask(this);
  }

  /**
   * Sets the busy flag synchronously, then posts the file checks and the request to the UI thread;
   * the network I/O itself runs on OkHttp's own threads.
   */
  private void _startDownloadTask(PatchDownloader patcher) {
    patcher._isProcessing = true;
    Runnable r = new Runnable() {
      @Override
      public void run() {
        // create downloaded file directory if not exists
        final String patchDownloadDir = _mContext.getFilesDir().getAbsolutePath() + "/" + _patchDirName + "/";
        final String patchFilePath = patchDownloadDir + _patchFileName;
        final String tempFilePath = patchFilePath + _tempFileNameSuffix;
        final File tempFile = new File(tempFilePath);
        // A directory sitting at either the temp path or the final path blocks the download with
        // 2004.
        if (tempFile.isDirectory()) {
          _onFinish(2004);
          return;
        }

        final File patchFile = new File(patchFilePath);
        if (patchFile.isDirectory()) {
          _onFinish(2004);
          return;
        }

        long offset = 0l;

        // Without a temp file the whole patch directory, including any earlier archive, is wiped
        // and the download starts at 0; an empty temp file also starts at 0.
        if (!tempFile.exists()) {
          // no partial download: clear the whole patch directory
          Util.deleteDirectory(patchDownloadDir);
        } else {
          // resume from the size of the partial download
          long fileSize = tempFile.length();
          if (fileSize > 0) {
            offset = fileSize;
          }
        }
        // create directory
        if (!tempFile.getParentFile().isDirectory()) {
          // 2005 when the patch directory cannot be created.
          if (!tempFile.getParentFile().mkdirs()) {
            _onFinish(2005);
            return;
          }
        }

        // init http
        Request.Builder builder = new Request.Builder().url(_patchUrl);
        if (offset > 0) {
          // E.g. a 1500-byte temp file sends "bytes=1500-", asking for the rest of the file only.
          builder.addHeader("RANGE", "bytes=" + offset + "-");
        }
        Request req = builder.build();
        // Effectively final copy so the callback can capture the offset.
        final long finalOffset = offset;
        _httpClient.newCall(req).enqueue(new Callback() {
          @Override
          public void onFailure(Call call, IOException ex) {
            // Connection-level failure; the temp file is kept, so the next call resumes from it.
            Logger.exception(TAG, ex);
            _onFinish(2002);
          }

          @Override
          public void onResponse(Call call, Response rps) throws IOException {
            InputStream is = null;
            byte[] buf = new byte[4096];
            int len = 0;
            FileOutputStream fos = null;

            try {
              int code = rps.code();
              Logger.debug(TAG, "download http response code = " + code);
              // 404 gives 2000, codes 200 to 206 are accepted, and any other code gives 2001.
              if (code == 404) {
                _onFinish(2000);
                return;
              } else if (code >= 200 && code <= 206) {
                // only a partial answer (206) resumes; a whole file (200) is written from the start
                long current = code == 206 ? finalOffset : 0;
                // Total counts the bytes already on disk, e.g. a resume at 1500 with a 500-byte
                // body gives 2000; an unknown length (-1) is left as -1.
                long total = rps.body().contentLength();
                if (total >= 0) {
                  total += current;
                }
                is = rps.body().byteStream();
                // setup output stream, appending when resuming
                if (current > 0) {
                  fos = new FileOutputStream(tempFile, true);
                } else {
                  fos = new FileOutputStream(tempFile, false);
                }
                // download
                while (true) {
                  // Each read takes up to 4096 bytes, and progress is reported after every chunk.
                  len = is.read(buf);
                  if (len == -1) {
                    break;
                  }
                  current += len;
                  fos.write(buf, 0, len);
                  _onProgress(current, total);
                }
                fos.flush();
                // The old archive must be removed before the rename; if it cannot be, the result
                // is 2006.
                if (patchFile.exists()) {
                  if (!patchFile.delete()) {
                    _onFinish(2006);
                    return;
                  }
                }
                tempFile.renameTo(patchFile);
                // The busy flag stays set until extraction reports its own finish code.
                _unzipPatchFile(patchFile);
              } else {
                _onFinish(2001);
              }
            } catch (IOException e) {
              // A read or write error gives 2002 and leaves the temp file in place for a later
              // resume.
              _onFinish(2002);
            } finally {
              // Closes the response and both streams on every path; a close error also reports
              // 2002.
              rps.close();
              try {
                if (is != null) {
                  is.close();
                }
                if (fos != null) {
                  fos.close();
                }
              } catch (IOException e) {
                Logger.exception(TAG, e);
                _onFinish(2002);
              }
            }

          }
        });
      }
    };
    _mContext.runOnUiThread(r);
  }

  /**
   * Compares canonical paths, which resolve ".." and symlinks. Appending the separator stops a
   * sibling such as "cache2" from matching base "cache", and "../x" under base "/f/cache" resolves
   * to "/f/x" and returns false.
   */
  private static boolean _isInsideDir(File dir, File target) throws IOException {
    String base = dir.getCanonicalPath();
    String path = target.getCanonicalPath();
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return path.equals(base) || path.startsWith(prefix);
  }

  /**
   * Logs a listing of the files directory, then extracts the archive on a new thread.
   */
  private void _unzipPatchFile(final File patchFile) {
    Logger.debug(TAG, "[download done] -------------------------------");
    Util.browserDir(_mContext, _mContext.getFilesDir());
    Logger.debug(TAG, "-------------------------------");
    // extracting takes a while: it runs on a worker thread, not on the UI thread
    new Thread(new Runnable() {
      @Override
      public void run() {
        ZipInputStream countZis = null;
        ZipInputStream zis = null;
        try {
          String cacheFileDir = _mContext.getFilesDir().getAbsolutePath() + "/" + _cacheDir;
          File cacheDirFile = new File(cacheFileDir);
          // count the files that will be extracted
          countZis = new ZipInputStream(new FileInputStream(patchFile));
          ZipEntry zipEntry;
          int totalZipFiles = 0;
          while ((zipEntry = countZis.getNextEntry()) != null) {
            Logger.debug(TAG, zipEntry.getName());
            if (!zipEntry.isDirectory()
                && _isInsideDir(cacheDirFile, new File(cacheFileDir, zipEntry.getName()))) {
              totalZipFiles++;
            }
          }
          countZis.close();
          int BUFFER_SIZE = 1024*1024;
          // The archive is opened a second time because a ZipInputStream cannot rewind.
          zis = new ZipInputStream(new BufferedInputStream(
              new FileInputStream(patchFile)));
          byte[] buffer = new byte[BUFFER_SIZE];
          int count = 0;
          int filesUnzipped = 0;
          while ((zipEntry = zis.getNextEntry()) != null) {
            File targetFile = new File(cacheFileDir, zipEntry.getName());
            boolean insideCacheDir = _isInsideDir(cacheDirFile, targetFile);
            // A directory entry creates itself; a file entry creates its parent.
            File parentDir = zipEntry.isDirectory() ? targetFile : targetFile.getParentFile();
            // never create directories for entries pointing outside the cache directory
            if (insideCacheDir && !parentDir.isDirectory() && !parentDir.mkdirs()) {
              throw new FileNotFoundException("Failed to ensure directory: " + parentDir.getAbsolutePath());
            }
            // Directory entries and entries resolving outside the cache directory are skipped
            // without writing any bytes.
            if (zipEntry.isDirectory()) {
              Logger.debug(TAG, zipEntry.getName() + " is directory");
            } else if (!insideCacheDir) {
              Logger.debug(TAG, zipEntry.getName() + " is directory");
            } else {
              // Opens without append, so an existing file at the target is overwritten.
              FileOutputStream out = new FileOutputStream(targetFile);
              try {
                Logger.debug(TAG, "unzipping file " + targetFile.getAbsolutePath());
                while ((count = zis.read(buffer)) != -1) {
                  out.write(buffer, 0, count);
                }
                filesUnzipped ++;
                _onZipProgress(filesUnzipped, totalZipFiles);
              } catch (Exception e) {
                // A write failure reports 2007 and returns without sending 0; the finally blocks
                // still close the output file and the archive streams.
                _onFinish(2007);
                return;
              } finally {
                out.close();
              }
            }
          }
          // Sent only after every entry has been processed.
          _onFinish(0);
        } catch (Exception e) {
          Logger.exception(TAG, e);
          _onFinish(2007);
        } finally {
          try {
            if (countZis != null) {
              countZis.close();
            }
            if (zis != null) {
              zis.close();
            }
          } catch (IOException e) {
            Logger.exception(TAG, e);
          }
        }
      }
    }).start();
  }
}
