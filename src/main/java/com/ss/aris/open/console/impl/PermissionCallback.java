/*
 * Told whether the permissions were granted and whether a user dialog decided it.
 */
package com.ss.aris.open.console.impl;

public interface PermissionCallback {

    void onPermissionResult(boolean granted, boolean fromUser);
}
