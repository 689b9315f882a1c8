/*
 * Launch screen that runs the SDK proxy's main-thread setup and intent handling, then moves on to
 * the game's AppActivity. If the proxy reports ready, the screen sets no layout and leaves opening
 * the game to cancelCallback, which the proxy receives. Otherwise it shows the splash layout,
 * records itself in the static instance and opens the game after one second. finishExisting lets
 * other code close that recorded instance.
 */
package com.calralix.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.calralix.game.sdkapi.CancelCallback;
import com.calralix.game.sdk.SDKProxy;
import com.calralix.game.td.R;
import com.calralix.game.utils.Logger;

import org.cocos2dx.javascript.AppActivity;

public class SplashActivity extends Activity {

    //持有开屏实例
    private static SplashActivity instance = null;

    /**
     * Finishes the recorded splash, if there is one, and clears the reference, so a second call
     * only logs.
     */
    public static void finishExisting() {
        if (instance != null) {//结束开屏
            Logger.debug("SplashActivity:", " be killed");
            instance.finish();
            instance = null;
        } else {
            Logger.debug("SplashActivity:", " has killed once!");
        }
    }

    private void openApp() {
        Intent it = new Intent(this, AppActivity.class);
        startActivity(it);
        finish();
    }


    private CancelCallback cancelCallback = new CancelCallback() {
        @Override
        public void onCancel() {
            openApp();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A duplicate launch (this activity is not the task root, or another splash is already
        // recorded) still passes its intent to the SDK proxy, then closes without setting anything
        // up.
        if (!this.isTaskRoot()
                || (instance != null
                && !instance.equals(this))) {
            Logger.error("SplashActivity", "restart me?");
            SDKProxy.getInstance().handleIntent(this, getIntent());
            finish();
            return;
        }

        Logger.debug("SplashActivity", "onCreate");


        SDKProxy.getInstance().initOnMainThread(this);
        SDKProxy.getInstance().handleIntent(this, getIntent());

        boolean isReady = SDKProxy.getInstance().isReady(this, cancelCallback);//SDK 已经ready

        if (!isReady) {
            setContentView(R.layout.splash);
            instance = this;
            // Runs on the main looper. After 1000 ms the game opens and this activity finishes.
            Handler handler = new Handler(getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openApp();
                }
            }, 1 * 1000);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKProxy.getInstance().handleIntent(this, intent);
    }

}
