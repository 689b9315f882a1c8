/*
 * Keeps a static pointer to the live game activity and, in onCreate, hands it to each Java helper
 * before the SDK proxy is set up. Each lifecycle callback first runs the engine's own handling
 * through super, then forwards to SDKProxy. Activity results and permission results also go to
 * ScreenRecorder and PermissionMgr. A launch image sits over the engine view until
 * removeLaunchImage is called.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calralix.game.activity.SplashActivity;
import com.calralix.game.permission.PermissionMgr;
import com.calralix.game.recorder.ScreenRecorder;
import com.calralix.game.sdk.SDKProxy;
import com.calralix.game.sdkapi.ActionCallback;
import com.calralix.game.sdkapi.CompleteCallback;
import com.calralix.game.sdkapi.DataCallback;
import com.calralix.game.sdkapi.LoginResult;
import com.calralix.game.system.BatteryReceiver;
import com.calralix.game.td.R;
import com.calralix.game.utils.ApkInstaller;
import com.calralix.game.utils.Consts;
import com.calralix.game.utils.Logger;
import com.calralix.game.utils.NativeCall;
import com.calralix.game.utils.PatchDownloader;
import com.calralix.game.utils.SensorMgr;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game screen: the engine runs the game script here, and every part of the Java side is handed
 * this activity when it opens. Lifecycle events go on to the SDKs through SDKProxy.
 */
public class AppActivity extends Cocos2dxActivity {
    private static String TAG = "AppActivity";
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to that activity. This
     * way a newer instance created before the old one is destroyed keeps its pointer.
     */
    private static AppActivity instance = null;
    private View launchImage = null;

    public static AppActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        SplashActivity.finishExisting();

        NativeCall.getInstance().initNativeCall(this);
        PermissionMgr.getInstance().setActivity(this);
        ScreenRecorder.getInstance().init(this);
        PatchDownloader.getInstance().init(this);
        ApkInstaller.getInstance().init(this);
        SensorMgr.getInstance().init(this);
        BatteryReceiver.getInstance().register(this);

        // The listener is registered before checkPermissions runs, an order any callback from that
        // check relies on.
        SDKProxy.getInstance().setPermissionListener(this, new ActionCallback() {
            @Override
            public void onSuccess() {
                Logger.info(TAG, "sdk init success");
            }

            @Override
            public void onFailure() {
                Logger.error(TAG, "sdk init failed");
            }
        });
        SDKProxy.getInstance().checkPermissions(this);
        // Logins and logouts that start on the SDK's side are reported to the game script.
        SDKProxy.getInstance().handleLogin(this, new DataCallback() {
            @Override
            public void onData(LoginResult data) {
                NativeCall.getInstance().reportUserInfo(data);
            }
        });
        SDKProxy.getInstance().handleLogout(this, new CompleteCallback() {
            @Override
            public void onComplete() {
                NativeCall.getInstance().logoutPositive();
            }
        });
        SDKProxy.getInstance().onCreate(this, savedInstanceState);

        // The launch image covers the engine's view until the script sends onShowLoading.
        launchImage = getLayoutInflater().inflate(R.layout.splash, null);
        addContentView(launchImage, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeLaunchImage() {
        // Callable from any thread because the view work is posted to the UI thread. A second call
        // finds launchImage null and does nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (launchImage != null && launchImage.getParent() != null) {
                    ((ViewGroup) launchImage.getParent()).removeView(launchImage);
                }
                launchImage = null;
            }
        });
    }

    /**
     * Adds or clears the keep-screen-on window flag, posted to the UI thread since the caller may
     * be on another.
     */
    public void keepAlive(final boolean on) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (on) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKProxy.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKProxy.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKProxy.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKProxy.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKProxy.getInstance().onStop(this);
        // Every stop also sends onAdvertiserStop, right after onStop.
        SDKProxy.getInstance().onAdvertiserStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BatteryReceiver.getInstance().unregister(this);
        SDKProxy.getInstance().onDestroy(this);
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKProxy.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the screen capture request code goes to ScreenRecorder, but every result, that one
        // included, still reaches the SDKs.
        if (requestCode == Consts.REQUEST_PRJ_CODE) {
            ScreenRecorder.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        SDKProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to PermissionMgr first and then to the SDKs, whatever the request
        // code.
        PermissionMgr.getInstance().onPermissionsResult(requestCode, permissions, grantResults);
        SDKProxy.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKProxy.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKProxy.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    public void onBackPressed() {
        // The game script decides what the back key does.
        NativeCall.getInstance().onBackPressed();
    }
}
