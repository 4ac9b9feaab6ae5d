package com.ss.aris.open.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.pri.PRI;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A view the console shows. The launcher calls onCreate, getView, enter, then onPause, onResume
 * and onDestroy as it goes.
 */
public abstract class ArisWidget {

    protected Context context;
    protected Console console;
    protected boolean hasPaused = false;

    public void onCreate(Context context, Console console) {
        this.context = context;
        this.console = console;
    }

    /**
     * A widget overrides this one or getView(parent, pri).
     */
    public View getView(ViewGroup parent) {
        return getView(parent, new PRI("pipe"));
    }

    /**
     * The pri is the script that asked for the widget.
     */
    public View getView(ViewGroup parent, PRI pri) {
        return getView(parent);
    }

    /**
     * Starts the widget's show, then runs then.
     */
    public abstract void enter(Function0<Unit> then, boolean animated);

    public abstract void setTextColor(int color);

    public void onPause() {
        hasPaused = true;
    }

    public void onResume() {
        hasPaused = false;
    }

    public void onDestroy() {
    }
}
