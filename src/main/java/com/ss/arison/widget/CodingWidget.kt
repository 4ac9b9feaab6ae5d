package com.ss.arison.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ss.aris.open.widget.ArisWidget
import com.ss.arison.R
import com.ss.arison.pipes.coding.CodingView
import indi.shinado.piping.config.InputString

/** Types the system log into the console while shown. */
class CodingWidget : ArisWidget() {

    private var codingView: CodingView? = null

    override fun getView(parent: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.widget_console_coding, parent, false)
        codingView = view.findViewById(R.id.codingView)
        return view
    }

    override fun enter(then: () -> Unit, animated: Boolean) {
        codingView!!.startCoding(InputString.LOG, 4)
        then()
    }

    override fun setTextColor(color: Int) {
        codingView?.setTextColor(color)
    }

    override fun onPause() {
        super.onPause()
        codingView?.pauseCoding()
    }

    override fun onResume() {
        super.onResume()
        codingView?.resumeCoding()
    }
}
