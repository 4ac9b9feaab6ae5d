/*
 * Console plugin that adds a title line and an animated terminal view to its base Plugin.
 * bindViews looks both views up after the base binding, applyColor tints them along with the icon,
 * and show runs the terminal's start animation before revealing the title. bindViews must run
 * before applyColor or show.
 */
package com.ss.arison.plugins.console

import android.view.View
import android.view.ViewGroup
import com.ss.arison.R
import com.ss.arison.plugins.ITerminal
import com.ss.arison.plugins.Plugin
import com.ss.views.TerminalConsoleView

class ClassicConsolePlugin : Plugin() {

    lateinit var titleLine: View

    lateinit var terminalView: TerminalConsoleView

    override fun bindViews(iTerminal: ITerminal, vg: ViewGroup?) {
        super.bindViews(iTerminal, vg)
        // Both fields are lateinit, so applyColor or show called before this throws
        // UninitializedPropertyAccessException.
        terminalView = view.findViewById(R.id.terminal_console)
        titleLine = view.findViewById(R.id.title_layout_line)
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        titleLine.setBackgroundColor(color)
        iconView.setColorFilter(color)
        terminalView.setColor(color)
    }

    override fun getLayoutId(): Int = R.layout.layout_console_classic

    /**
     * The title is revealed and then is called only when terminalView.start invokes its callback,
     * not when show returns.
     */
    override fun show(then: () -> Unit) = terminalView.start(false) {
        view.findViewById<View?>(R.id.titleLayout)?.visibility = View.VISIBLE
        then()
    }
}
