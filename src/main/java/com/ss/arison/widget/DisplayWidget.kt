/*
 * Shows the console's own display inside a widget. getView inflates a layout once, and enter binds
 * a ConsoleDisplay to that view and the console's pipe manager. It then copies the console's
 * typeface and text colour at size 9, attaches the display to the launcher and has the console
 * show its init text.
 */
package com.ss.arison.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ss.aris.open.console.impl.DeviceConsole
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.widget.ArisWidget
import com.ss.arison.BaseConsoleLauncher
import com.ss.arison.R
import com.ss.arison.display.ConsoleDisplay

class DisplayWidget : ArisWidget() {
    private val display = ConsoleDisplay()

    private var rootView: View? = null

    override fun enter(then:()->Unit, withAnimation: Boolean) {
        // getView must run first, and console must be both a DeviceConsole and a
        // BaseConsoleLauncher, or the casts throw.
        display.connect(context, console, console.pipeManager, rootView!!)

        display.typeface = (console as DeviceConsole).typeface
        display.setTextColor((console as DeviceConsole).textColor)
        display.setTextSize(9)
        (console as BaseConsoleLauncher).attachDisplay(display)

        (console as DeviceConsole).displayInitText(InitTextRunnable(then))
    }

    /**
     * Hands then to displayInitText as a Runnable, so then runs whenever the console runs it, not
     * when enter returns.
     */
    private class InitTextRunnable(private val then: () -> Unit) : Runnable {
        override fun run() {
            then.invoke()
        }
    }

    override fun getView(group: ViewGroup, pri: PRI): View {
        if (rootView == null) rootView = LayoutInflater.from(context)
            .inflate(R.layout.widget_console_display, group, false)
        return rootView!!
    }

    override fun setTextColor(i: Int) {
    }
}
