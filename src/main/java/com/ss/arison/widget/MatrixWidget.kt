/*
 * Wraps the matrix-effect layout as a console widget: the layout is inflated once and reused,
 * entering runs the callback at once, and colours go to the effect view.
 */
package com.ss.arison.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ss.aris.open.widget.ArisWidget
import com.ss.arison.R
import com.ss.arison.plugins.imp.MatrixEffect

/** Falling glyphs in the theme colour across the console. */
class MatrixWidget : ArisWidget() {

    private var rootView: View? = null

    override fun getView(parent: ViewGroup): View {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.widget_console_matrix, parent, false)
        }
        return rootView!!
    }

    override fun enter(then: () -> Unit, animated: Boolean) {
        then()
    }

    override fun setTextColor(color: Int) {
        // Does nothing until getView has made the view.
        rootView?.findViewById<MatrixEffect>(R.id.matrix)?.setColor(color)
    }
}
