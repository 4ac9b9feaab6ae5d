/*
 * Drives a status panel that pairs a scrolling code view with battery and clock readouts, using
 * AbsStatusPlugin's lifecycle and status hooks. onCreateView inflates the layout and caches four
 * views that every later hook uses, so it must run before onStart or the lateinit fields throw.
 * onStart gives the code view its text and reveals the terminal clock. onResume and onPause start
 * and halt the code view's playback. applyColor retints the panel, and the three status callbacks
 * write battery and time text as the values arrive.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.pipes.coding.CodingView
import com.ss.arison.plugins.AbsStatusPlugin
import com.ss.views.TerminalConsoleView
import indi.shinado.piping.config.InputString

class CodingPlugin(context: Context, console: Console, group: ViewGroup) :
    AbsStatusPlugin(context, console, group) {

    lateinit var codingView: CodingView
    lateinit var percentText: TextView
    lateinit var timeText: TextView
    lateinit var statusText: TextView

    override fun onCreateView(parent: ViewGroup): View {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_panther, parent, false).apply {
            codingView = findViewById(R.id.codingTv)
            percentText = findViewById(R.id.grid_percent)
            statusText = findViewById(R.id.grid_status)
            timeText = findViewById(R.id.timeTv)
        }
    }

    override fun onStart() {
        super.onStart()

        // substring(0, 400) needs the shared log to hold at least 400 characters; only that
        // leading slice is handed to the code view.
        val content = InputString.LOG.substring(0, 400)
        codingView.showText(content, 4)
        contentView.findViewById<TerminalConsoleView>(R.id.timeTerminalView).apply {
            show(true)
        }
    }

    override fun onResume() {
        super.onResume()
        codingView.resume()
    }

    override fun onPause() {
        super.onPause()
        codingView.pause()
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        // Views not cached as fields are looked up by id on each recolour, so this also works for
        // parts that the status callbacks never touch.
        contentView.findViewById<View>(R.id.grid_line).setBackgroundColor(color)
        contentView.findViewById<View>(R.id.it_line).setBackgroundColor(color)
        contentView.findViewById<TextView>(R.id.it_percent).setTextColor(color)
        contentView.findViewById<TextView>(R.id.it_status).setTextColor(color)
        contentView.findViewById<TerminalConsoleView>(R.id.timeTerminalView).setColor(color)
        percentText.setTextColor(color)
        statusText.setTextColor(color)
        timeText.setTextColor(color)
    }

    override fun onBatteryPercentChanged(battery: Int) {
        // The whole-number level gets a percent sign, so 57 is shown as "57%".
        percentText.text = battery.toString() + "%"
    }

    override fun onBatteryStatusChanged(s: String) {
        statusText.text = s
    }

    override fun onTimeChanged(time: String) {
        super.onTimeChanged(time)
        timeText.text = time
    }
}
