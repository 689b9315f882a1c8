/*
 * Runs one advertising request on the main thread after SDKProxy.preloadAdvertise posts it. It
 * passes the stored activity, JSON object and callback to the proxy's advertiser through its pay
 * method. If the advertiser lists permissions, pay waits for PermissionMgr to report a grant or a
 * denial; if it lists none, pay runs at once.
 */
package com.calralix.game.sdk;

import android.app.Activity;

import com.calralix.game.permission.PermissionCallback;
import com.calralix.game.permission.PermissionMgr;
import com.calralix.game.sdkapi.StateCallback;
import com.calralix.game.utils.Logger;
import com.calralix.game.utils.Util;

import org.json.JSONObject;

class PreloadTask implements Runnable {
    final Activity activity;
    final JSONObject object;
    final StateCallback callback;
    final SDKProxy proxy;
    PreloadTask(SDKProxy sdkProxy, Activity activity, JSONObject object, StateCallback callback) {
        proxy = sdkProxy;
        this.activity = activity;
        this.object = object;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The advertiser is read from the proxy when the task runs, not when it was posted; if it
        // is null by then, the task does nothing and the callback is never called.
        if (proxy.advertiser != null) {
            String[] permissions = proxy.advertiser.getPermissions();
            if (permissions != null && permissions.length > 0) {
                    PermissionMgr.getInstance().buildRequest(permissions).setCallback(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            proxy.advertiser.pay(activity, object, callback);
                            Logger.debug(proxy.TAG, "preload advertise after permission check");
                            String imei = Util.getPhoneIMEI(activity);
                            Logger.debug(proxy.TAG, "phone imei = " + imei);
                        }

                        @Override
                        public void onDenied() {
                            // A denial still reaches pay; only the logging differs from a grant.
                            proxy.advertiser.pay(activity, object, callback);
                            Logger.error(proxy.TAG, "can't preload advertise as permission denied");
                        }

                    }).setFlags(proxy.advertiser.getPlatformId()).request();
                }else {
                    proxy.advertiser.pay(activity, object, callback);
                    Logger.debug(proxy.TAG, "preload advertise");
                }


        }
    }
}
