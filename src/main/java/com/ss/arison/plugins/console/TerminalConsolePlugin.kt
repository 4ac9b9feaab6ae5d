/*
 * Console plugin whose root view is a CardView; applyColors paints the card with the background
 * color and the bar with the text color. show runs the callback first and then makes the icon
 * visible.
 */
package com.ss.arison.plugins.console

import android.view.View
import androidx.cardview.widget.CardView
import com.ss.arison.R
import com.ss.arison.plugins.Plugin

class TerminalConsolePlugin : Plugin() {

    override fun applyColors(color: Int, bg: Int) {
        super.applyColors(color, bg)
        (view as CardView).setCardBackgroundColor(bg)
        view.findViewById<View>(R.id.bar).setBackgroundColor(color)
    }

    override fun getLayoutId(): Int = R.layout.layout_console_terminal
    override fun show(then: () -> Unit) {
        then()
        iconView.visibility = View.VISIBLE
    }
}
