package com.ss.aris.open.console.impl;

import android.view.View;

/**
 * A floating window over the console.
 */
public interface Overlay {

    void addButton(int icon, View.OnClickListener listener);
}
