/*
 * A no-op dismiss listener used after a theme choice, so the dialog reports no -1 when it closes.
 */
package com.ss.berris.configs

import android.content.DialogInterface

internal class ThemeDismissListener: DialogInterface.OnDismissListener {
    companion object {
        val instance = ThemeDismissListener()
    }

    override fun onDismiss(di: DialogInterface?) {

    }
}
