/*
 * A no-op dismiss listener that replaces the dialog's default one, so an item-click dismissal
 * reports nothing.
 */
package com.ss.berris.configs

import android.content.DialogInterface

internal class ItemClickDismissListener: DialogInterface.OnDismissListener {
    companion object {
        val instance = ItemClickDismissListener()
    }

    override fun onDismiss(di: DialogInterface?) {

    }
}
