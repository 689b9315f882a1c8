/*
 * Downloads an update apk and opens the system package installer on it. installRemoteApk names the
 * local file after the last path segment of the url and installs at once if that file exists.
 * Otherwise it streams the response into a .temp sibling on an OkHttp worker thread, renaming it
 * into place only after the whole body is written. As a result, a file under the final name is
 * always complete. _install runs on the UI thread of the activity given to init, so init must come
 * first.
 */
package com.calralix.game.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * App update: downloads the new apk into files/apk, as PatchDownloader downloads patches, then
 * hands it to the system installer through the FileProvider.
 */
public class ApkInstaller {
    private static String TAG = "ApkInstaller";
    private static final String APK_DIR = "apk";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    private static ApkInstaller _instance = null;
    private Activity _mContext = null;
    private OkHttpClient _httpClient = null;
    /**
     * Set by installRemoteApk and cleared on the OkHttp callback thread after success, failure or
     * HTTP error. It is volatile so the caller's thread sees the reset.
     */
    private volatile boolean _isDownloading = false;

    public static synchronized ApkInstaller getInstance() {
        if (_instance == null) {
            _instance = new ApkInstaller();
        }
        return _instance;
    }

    public void init(Activity context) {
        _mContext = context;
    }

    private File _apkFile(String url) {
        // A url ending in /dl/td.apk gives files/apk/td.apk, and a url with no slash is used whole
        // as the name. Two urls ending in the same name share one file.
        int pos = url.lastIndexOf("/");
        String name = pos != -1 ? url.substring(pos + 1) : url;
        return new File(new File(_mContext.getFilesDir(), APK_DIR), name);
    }

    /**
     * True when the apk of this url is downloaded whole; a download still running is not ready.
     */
    public boolean isReadyToInstall(String url) {
        return _apkFile(url).isFile();
    }

    public void installRemoteApk(String url) {
        final File apk = _apkFile(url);
        if (apk.isFile()) {
            _install(apk);
            return;
        }
        if (_isDownloading) {
            Logger.warning(TAG, "apk download is running already");
            return;
        }
        // files/apk is created on the first download, and if that fails nothing is fetched.
        if (!apk.getParentFile().isDirectory() && !apk.getParentFile().mkdirs()) {
            Logger.error(TAG, "can't create " + apk.getParent());
            return;
        }
        if (_httpClient == null) {
            _httpClient = new OkHttpClient()
                .newBuilder()
                .followRedirects(true)
                .followSslRedirects(true)
                .build();
        }
        _isDownloading = true;
        _httpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                Logger.exception(TAG, ex);
                _isDownloading = false;
            }

            @Override
            public void onResponse(Call call, Response rps) {
                // Writing to .temp keeps isReadyToInstall false until the rename, even if the
                // process dies mid-download.
                File temp = new File(apk.getAbsolutePath() + ".temp");
                try (Response response = rps) {
                    if (!response.isSuccessful()) {
                        Logger.error(TAG, "apk download http code = " + response.code());
                        return;
                    }
                    try (InputStream is = response.body().byteStream();
                         FileOutputStream fos = new FileOutputStream(temp, false)) {
                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                    }
                    // When the rename fails nothing is installed, and the flag is still cleared in
                    // finally.
                    if (temp.renameTo(apk)) {
                        _install(apk);
                    }
                } catch (IOException e) {
                    Logger.exception(TAG, e);
                } finally {
                    _isDownloading = false;
                }
            }
        });
    }

    private void _install(final File apk) {
        _mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The authority is the package name plus .fileprovider and must match the provider
                // the app declares. The read-grant flag lets the installer open the content uri,
                // and NEW_TASK starts it in its own task.
                Uri uri = FileProvider.getUriForFile(_mContext, _mContext.getPackageName() + ".fileprovider", apk);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, APK_MIME);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                _mContext.startActivity(intent);
            }
        });
    }
}
