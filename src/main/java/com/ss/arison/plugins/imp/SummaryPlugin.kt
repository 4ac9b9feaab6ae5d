/*
 * Shows time, battery and memory as plain text on a status panel, with time and battery updated
 * through AbsStatusPlugin's callbacks.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.AbsStatusPlugin

class SummaryPlugin(context: Context, bridge: Console, group: ViewGroup) :
    AbsStatusPlugin(context, bridge, group) {
    lateinit var batteryText: TextView
    lateinit var timeText: TextView
    lateinit var memoryText: TextView

    override fun onCreateView(parent: ViewGroup): View {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_seth, parent, false).apply {
            timeText = findViewById(R.id.timeTv)
            batteryText = findViewById(R.id.batteryTv)
            memoryText = findViewById(R.id.memoryTv)
            // Memory usage is read once, when the view is inflated, and nothing in this class
            // refreshes it later.
            memoryText.text = getMemoryPercent().toString() + "%"
        }
    }

    override fun onTimeChanged(time: String) {
        timeText.text = time
    }

    override fun onBatteryPercentChanged(battery: Int) {
        // The whole-number level gets a percent sign, so 80 is shown as "80%".
        batteryText.text = battery.toString() + "%"
    }
}
