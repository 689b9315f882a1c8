package com.calralix.game.permission;

/**
 * Both hooks default to no-ops, so override only the one needed.
 */
public abstract class PermissionCallback {

    // call granted when all permissions granted.
    public void onGranted() {
    }

    // call denied when some permissions denied.
    public void onDenied() {
    }

}
