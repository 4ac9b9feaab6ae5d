/*
 * Console plugin that keeps only a title line on top of the base Plugin. It tints the line and the
 * icon with the base color, and show reveals the title layout right away before running the
 * callback.
 */
package com.ss.arison.plugins.console

import android.view.View
import android.view.ViewGroup
import com.ss.arison.R
import com.ss.arison.plugins.ITerminal
import com.ss.arison.plugins.Plugin

class EmptyConsolePlugin : Plugin() {

    lateinit var titleLine: View

    override fun bindViews(iTerminal: ITerminal, vg: ViewGroup?) {
        super.bindViews(iTerminal, vg)
        titleLine = view.findViewById(R.id.title_layout_line)
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        titleLine.setBackgroundColor(color)
        iconView.setColorFilter(color)
    }

    override fun getLayoutId(): Int = R.layout.layout_console_empty
    override fun show(then: () -> Unit) {
        // The ?. call skips this when the layout has no titleLayout view.
        view.findViewById<View?>(R.id.titleLayout)?.visibility = View.VISIBLE
        then()
    }
}
