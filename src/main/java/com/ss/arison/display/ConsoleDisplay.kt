/*
 * Keeps a TextView that connect creates and adds to root, and println appends lines to it.
 * Typeface, color and size set before connect are stored and applied to the view there. When set
 * afterwards they go straight to the view. Until connect runs, println does nothing.
 */
package com.ss.arison.display

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ss.aris.open.console.Console
import indi.shinado.piping.pipes.core.AbsPipeManager

/**
 * A second screen for the console: once attached to the launcher, the console's lines are
 * written here.
 */
class ConsoleDisplay {

    var textView: TextView? = null
        private set
    private var textColor = 0
    private var textSize = 0

    var typeface: Typeface? = null
        set(value) {
            field = value
            textView?.typeface = value
        }

    /**
     * Puts the display's text into root.
     */
    fun connect(context: Context, console: Console, pipeManager: AbsPipeManager, root: View) {
        val tv = TextView(context)
        (root as ViewGroup).addView(tv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        textView = tv
        tv.typeface = typeface
        // A color of 0 counts as unset and is not applied.
        if (textColor != 0) tv.setTextColor(textColor)
        // The TextView textSize setter reads the value in sp.
        if (textSize > 0) tv.textSize = textSize.toFloat()
    }

    fun setTextColor(color: Int) {
        textColor = color
        textView?.setTextColor(color)
    }

    fun setTextSize(size: Int) {
        textSize = size
        textView?.textSize = size.toFloat()
    }

    fun println(line: String) {
        // Each line ends with its own newline.
        textView?.append(line + "\n")
    }
}
