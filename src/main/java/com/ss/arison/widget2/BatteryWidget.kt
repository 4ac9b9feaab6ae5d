/*
 * Shows the battery level as a ring plus a percentage label and ignores every other status
 * callback it receives. getView inflates the layout once, caches it and fills in the two child
 * views, so it must run before onBatteryPercentChanged or setTextColor, because both use those
 * lateinit fields.
 */
package com.ss.arison.widget2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ss.aris.open.pipes.pri.PRI
import com.ss.arison.R
import com.ss.views.RingProgressView

class BatteryWidget : BaseWidget() {
    override fun enter(then: () -> Unit, animated: Boolean) {
        then()
    }

    private var rootView: View? = null
    override fun getView(root: ViewGroup, pri: PRI): View {
        if (rootView == null){
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_widget_h2d, root, false)
            batteryText = rootView!!.findViewById(R.id.batteryTv)
            batteryRing = rootView!!.findViewById(R.id.batteryView)
        }


        return rootView!!
    }

    override fun onBatteryPercentChanged(batterPercent: Int) {
        batteryRing.setPercent(batterPercent)
        // The ring and the label get the same integer, so 57 fills the ring to 57 and shows "57%".
        batteryText.text = "$batterPercent%"
    }

    override fun setTextColor(color: Int) {
        // The caption label is looked up on each call instead of being cached, and rootView!!
        // throws if getView has not run yet.
        rootView!!.findViewById<TextView>(R.id.batteryLabel).setTextColor(color)
        batteryText.setTextColor(color)
        batteryRing.setThemeColor(color)
    }

    override fun onBluetoothStatusChanged(status: Int) {
    }

    override fun onBluetoothSignalChanged(signal: Int) {
    }

    override fun onWiFiStatusChanged(wifi: Int) {
    }

    override fun onWiFiSignalChanged(signal: Int) {
    }

    override fun onBatteryStatusChanged(status: String) {
    }

    override fun refreshTime() {
    }

    override fun refreshDate() {
    }

    override fun refreshMemory(memory: Int) {
    }

    private lateinit var batteryText: TextView
    private lateinit var batteryRing: RingProgressView
}
