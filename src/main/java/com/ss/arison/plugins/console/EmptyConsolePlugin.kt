package com.ss.arison.plugins.console

import android.view.View
import android.view.ViewGroup
import com.ss.arison.IdRes
import com.ss.arison.LayoutRes
import com.ss.arison.plugins.ITerminal
import com.ss.arison.plugins.Plugin

/**
 * Like the classic console but with no terminal view, so show reveals the title row at once.
 */
class EmptyConsolePlugin : Plugin() {

    lateinit var titleLine: View

    /**
     * titleLine must be bound here before applyColor runs, or the lateinit access throws.
     */
    override fun bindViews(iTerminal: ITerminal, vg: ViewGroup?) {
        super.bindViews(iTerminal, vg)
        titleLine = view.findViewById(IdRes.title_layout_line)
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        titleLine.setBackgroundColor(color)
        iconView.setColorFilter(color)
    }

    override fun getLayoutId(): Int = LayoutRes.layout_console_empty
    override fun show(then: () -> Unit) {
        view.findViewById<View?>(IdRes.titleLayout)?.visibility = View.VISIBLE
        then()
    }
}
