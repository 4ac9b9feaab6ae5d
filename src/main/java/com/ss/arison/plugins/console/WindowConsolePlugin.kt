package com.ss.arison.plugins.console

import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import com.ss.arison.R
import com.ss.arison.plugins.ITerminal
import com.ss.arison.plugins.Plugin
import com.ss.arison.views.BoundaryView

/**
 * Console plugin drawn as a window whose bar and boundary use a translucent copy of the color,
 * while the title stays fully opaque. bindViews puts the terminal's title into the title view,
 * falling back to a fixed label when that title is empty.
 */
class WindowConsolePlugin : Plugin() {

    override fun applyColor(color: Int) {
        // Alpha 102 of 255 is 40% opacity: 0xFF00FF00 becomes 0x6600FF00. super.applyColor is not
        // called here.
        val barColor = ColorUtils.setAlphaComponent(color, 102)
        view.findViewById<View>(R.id.bar).setBackgroundColor(barColor)
        view.findViewById<BoundaryView>(R.id.boundaryView).setBoundaryColor(barColor)
        titleView?.setBackgroundColor(color)
    }

    override fun getLayoutId(): Int = R.layout.layout_console_window
    override fun show(then: () -> Unit) {
        then()
        iconView.visibility = View.VISIBLE
    }

    override fun bindViews(iTerminal: ITerminal, vg: ViewGroup?) {
        super.bindViews(iTerminal, vg)
        var name = iTerminal.title
        // An empty title is replaced by a fixed label so the title view is never left blank.
        if (name.isEmpty()) name = "WINDOW L30089"
        titleView?.text = name
    }
}
