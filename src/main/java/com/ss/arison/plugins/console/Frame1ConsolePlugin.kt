/*
 * Console frame plugin with its own layout; applyColor ignores the color and show just runs the
 * callback.
 */
package com.ss.arison.plugins.console

import com.ss.arison.R
import com.ss.arison.plugins.Plugin

class Frame1ConsolePlugin : Plugin() {
    override fun applyColor(color: Int) {

    }

    override fun getLayoutId(): Int = R.layout.layout_console_frame_1
    override fun show(then: () -> Unit) {
        then()
    }
}
