package com.ss.aris.open.console.impl;

import android.view.View;

import com.ss.aris.open.pipes.entity.Pipe;

import java.io.File;
import java.util.List;

public interface AdvanceConsole extends DeviceConsole {

    interface ViewEventCallback {
        /**
         * @return true to let the window close
         */
        boolean onViewClosed();

        void onFocusChange(boolean hasFocus);
    }

    /**
     * Opens files.get(which): a folder, a media preview, a text window or another app.
     */
    void execute(List<ArisFile> files, int which);

    void displayFolder(File folder);

    Overlay createOverlay(View view, Pipe pipe, int width, int height, int x, int y, ViewEventCallback callback);
}
