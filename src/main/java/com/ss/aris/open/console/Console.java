/*
 * Lets a pipe or widget reach the console's pipe manager and ask for runtime permissions.
 */
package com.ss.aris.open.console;

import com.ss.aris.open.console.impl.PermissionCallback;

import indi.shinado.piping.pipes.core.AbsPipeManager;

public interface Console {

    AbsPipeManager getPipeManager();

    void requestPermission(String[] permissions, PermissionCallback callback);
}
