/*
 * One runtime-permission request with a fixed request code, a permission list and an optional
 * callback, all configured through chained setters. On API 23 and above, request() asks the system
 * only when some permission is missing; otherwise it reports granted straight away. With no
 * permission list it reports denied. handleResult takes the system's answer, treats an empty
 * result or any non-granted entry as a denial, and calls onDenied or onGranted on the callback.
 */
package com.calralix.game.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.calralix.game.utils.Logger;

public class PermissionRequest {

    private int requestCode;
    private int flags;
    private int explanation;
    private String[] permissions;


    private PermissionCallback callback;
    private String tag = "Permission";
    private Activity activity;

    public PermissionRequest(int requestCode, Activity activity) {
        this.requestCode = requestCode;
        this.flags = -1;
        this.callback = null;
        this.activity = activity;
        this.permissions = null;
    }

    /**
     * Each permission must pass both ContextCompat and PermissionChecker, which also takes app-op
     * denials into account. The first failure ends the check, and a null list counts as not
     * granted.
     */
    private boolean allPermissionsGranted() {
        if (permissions != null) {
            for (String permission : permissions) {
                Logger.debug(tag, String.format("isAllPermissionsGranted check %s", permission));
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    Logger.debug(tag, String.format("%s hasn't been granted yet", permission));
                    return false;
                }

                if (PermissionChecker.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    Logger.debug(tag, String.format("%s hasn't been granted yet", permission));
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Setters return this so a request can be built in one chain, as in
     * buildRequest(perms).setCallback(cb).request().
     */
    public PermissionRequest setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;

    }

    /**
     * With no callback set, the outcome is dropped silently.
     */
    public void notifyDenied() {
        if (callback != null) {
            callback.onDenied();
        }
    }

    public void notifyGranted() {
        if (callback != null) {
            callback.onGranted();
        }
    }

    public void handleResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.debug(tag, "onRequestPermissionsResult");

        // An empty grantResults array means the prompt was dismissed: nothing was granted.
        boolean allGranted = grantResults.length > 0;

        // index of the first denied permission
        int i = 0;
        // Example: grantResults {GRANTED, DENIED, GRANTED} stops the loop with i = 1, so
        // permissions[1] is the one checked for a rationale.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
            i++;
        }

        if (!allGranted) {
            Logger.debug(tag, "onRequestPermissionsResult not all granted...");

            for (String p : permissions) {
                Logger.debug(tag, String.format("   onRequestPermissionsResult %s", p));
            }

            for (int p : grantResults) {
                Logger.debug(tag, String.format("   onRequestPermissionsResult %d", p));
            }

            // i is the index of the first denied result, if any. The rationale check only logs.
            if (i < permissions.length && ActivityCompat.shouldShowRequestPermissionRationale(this.activity, permissions[i])) {
                Logger.debug(tag, "onRequestPermissionsResult should rationale");
            }

            // Denial is reported whatever the rationale check returns.
            notifyDenied();

        } else {

            Logger.debug(tag, "onRequestPermissionsResult all granted!");

            // Permission Granted
            notifyGranted();

        }
    }

    public PermissionRequest setPermissions(String[] permissions) {

        this.permissions = permissions;

        return this;

    }

    public PermissionRequest setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public PermissionRequest explanation(int resId) {
        this.explanation = resId;
        return this;
    }


    public void request() {
        if (permissions == null) {
            notifyDenied();
            return;
        }

        // Below API 23, permissions are granted at install time, so the request reports granted
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!allPermissionsGranted()) {
                Logger.debug(tag, "requesting permissions");
                // The answer arrives later. The callback fires only when that answer reaches
                // handleResult through PermissionMgr.onPermissionsResult.
                ActivityCompat.requestPermissions(this.activity, permissions, requestCode);
                return;
            } else {
                Logger.debug(tag, "permissions granted already");
            }
        }

        notifyGranted();
    }
}
