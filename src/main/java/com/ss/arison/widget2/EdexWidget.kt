/*
 * Builds a chartless network-status panel with a clock, the connection state and the IP address.
 * getView inflates the layout once, caches it and fills in the IP address on every call.
 * onWiFiStatusChanged updates the state and the IP. setTextColor applies a full and a dimmed
 * colour, and here the clock text is tinted as well.
 */
package com.ss.arison.widget2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.ss.arison.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EdexWidget : BaseWidget() {

    private var timeTv: TextView? = null
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
    /**
     * Inflated on the first getView call and reused after that. Before then, every layout?. call
     * in this class does nothing.
     */
    private var layout: View? = null

    override fun enter(then: () -> Unit, animated: Boolean) {
        start()
        then()
    }

    override fun getView(parent: ViewGroup?, key: String?): View {
        // Only the first call inflates the layout and looks up the clock view. Later calls reuse
        // both.
        if (layout == null) {
            layout = LayoutInflater.from(context).inflate(R.layout.layout_widget_edex, parent, false)
            timeTv = layout!!.findViewById(R.id.timeTv)
        }

        // Runs on every getView call, so the IP text shown is refreshed each time the view is
        // requested.
        layout?.findViewById<TextView>(R.id.ipValTv)?.text = IpUtils.getIpAddress(true)

        return layout!!
    }

    override fun onWiFiStatusChanged(state: Int) {
        // Any state other than STATE_OFFLINE or STATE_ONLINE shows NA. The IP text is refreshed
        // together with the state.
        layout?.findViewById<TextView>(R.id.stateValTv)?.text = when (state) {
            STATE_OFFLINE -> "OFFLINE"
            STATE_ONLINE -> "ONLINE"
            else -> "NA"
        }
        layout?.findViewById<TextView>(R.id.ipValTv)?.text = IpUtils.getIpAddress(true)
    }

    override fun refreshTime() {
        timeTv?.text = timeFormat.format(Date())
    }

    override fun setTextColor(textColor: Int) {
        // 153/255 is about 60% alpha, so 0xFF00FF00 becomes 0x9900FF00. Labels and dividers use
        // this colour, and values use the full one.
        val dimTextColor = ColorUtils.setAlphaComponent(textColor, 153)
        timeTv?.setTextColor(textColor)
        layout?.findViewById<View>(R.id.line1)?.setBackgroundColor(dimTextColor)
        layout?.findViewById<View>(R.id.line2)?.setBackgroundColor(dimTextColor)
        layout?.findViewById<TextView>(R.id.networkLbTv)?.setTextColor(textColor)
        layout?.findViewById<TextView>(R.id.networkValTv)?.setTextColor(dimTextColor)
        layout?.findViewById<TextView>(R.id.stateLbTv)?.setTextColor(dimTextColor)
        layout?.findViewById<TextView>(R.id.stateValTv)?.setTextColor(textColor)
        layout?.findViewById<TextView>(R.id.ipLbTv)?.setTextColor(dimTextColor)
        layout?.findViewById<TextView>(R.id.ipValTv)?.setTextColor(textColor)
        layout?.findViewById<TextView>(R.id.pingLbTv)?.setTextColor(dimTextColor)
        layout?.findViewById<TextView>(R.id.pingValTv)?.setTextColor(textColor)
    }

}
