package com.ss.aris.open.console.impl;

import android.graphics.Typeface;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.entity.Pipe;

public interface DeviceConsole extends Console {

    Typeface getTypeface();

    int getTextColor();

    /**
     * Types the stored init text, then runs then.
     */
    void displayInitText(Runnable then);

    /**
     * Tells the console a pipe was entered from somewhere other than typing, e.g. "menu".
     */
    void onEnter(Pipe pipe, String from);
}
