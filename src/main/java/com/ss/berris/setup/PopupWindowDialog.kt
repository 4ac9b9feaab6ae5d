package com.ss.berris.setup

import android.app.Dialog
import android.view.View
import aris.hacker.launcher.ironman2.R
import com.ryg.dynamicload.DLPlugin
import com.ss.berris.home.Home

/**
 * Tells how the launcher's popup windows are opened: long-press an item and open it in a new
 * window.
 */
class PopupWindowDialog(home: Home, plugin: DLPlugin) : Dialog(home, indi.shinado.piping.pipes.R.style.MGDialog) {

    init {
        setContentView(R.layout.dialog_popup_window)
        findViewById<View>(R.id.btn_ok).setOnClickListener { dismiss() }
    }
}
