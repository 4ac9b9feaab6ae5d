/*
 * Shows a ConsoleDialog for home; its result callback ignores all three arguments.
 */
package com.ss.berris.home

import com.ss.berris.setup.ConsoleDialog

class ConsoleListDialog(private val home: Home) {

    fun display() {
        ConsoleDialog(home, false, home.getAdsHelper()).display(false) { _, _, _ -> }
    }
}
