/*
 * Builds a network-status panel that shows a live line chart, a clock, the connection state and
 * the IP address. getView inflates the layout only once and caches it, together with a
 * LineChartController bound to the chart view. The pause, resume and destroy callbacks are passed
 * on to that controller. setTextColor themes the panel with a full colour and a dimmed copy of it.
 * getView must run before onPause, onResume, onDestroy or setTextColor, because each of those
 * dereferences the controller with !!.
 */
package com.ss.arison.widget2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.ss.arison.R
import com.ss.arison.chart.LineChartController
import lecho.lib.hellocharts.view.LineChartView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CamoWidget : BaseWidget() {

    private var chartView: LineChartView? = null
    private var timeTv: TextView? = null
    /**
     * Created and set up only on the first getView call, then reused for the whole life of the
     * widget.
     */
    private var monitor: LineChartController? = null
    /**
     * Gives a 24-hour clock with seconds, such as 14:05:09. Locale.ENGLISH makes the digits ASCII
     * whatever the device locale is.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
    private var layout: View? = null

    override fun enter(then: () -> Unit, animated: Boolean) {
        start()
        then()
    }

    override fun getView(parent: ViewGroup?, key: String?): View {
        // The first call inflates the layout, binds the chart controller and calls setup on it.
        // Later calls return the same cached View, so the views found here stay valid.
        if (layout == null) {
            layout = LayoutInflater.from(context).inflate(R.layout.layout_widget_camo, parent, false)
            chartView = layout!!.findViewById(R.id.lineChartView)
            monitor = LineChartController(context, chartView!!)
            timeTv = layout!!.findViewById(R.id.timeTv)

            monitor!!.setup()
        }

        // Runs on every call, not only the first, so each getView shows the address current at
        // that moment.
        layout?.findViewById<TextView>(R.id.ipValTv)?.text = IpUtils.getIpAddress(true)

        return layout!!
    }

    override fun onDestroy() {
        super.onDestroy()
        monitor!!.destroy()
    }

    override fun onPause() {
        super.onPause()
        monitor!!.pause()
    }

    override fun onResume() {
        super.onResume()
        monitor!!.resume()
    }

    override fun onWiFiStatusChanged(state: Int) {
        // Only the two known state codes get a word; any other value shows NA. The IP text is read
        // again at the same time so that it matches the new state.
        layout?.findViewById<TextView>(R.id.stateValTv)?.text = when (state) {
            STATE_OFFLINE -> "OFFLINE"
            STATE_ONLINE -> "ONLINE"
            else -> "NA"
        }
        layout?.findViewById<TextView>(R.id.ipValTv)?.text = IpUtils.getIpAddress(true)
    }

    override fun refreshTime() {
        // Only changes the text when it is called; how often the clock updates depends on the
        // caller.
        timeTv?.text = timeFormat.format(Date())
    }

    override fun setTextColor(textColor: Int) {
        // An alpha of 153 out of 255 is about 60% opacity, so 0xFFFFFFFF becomes 0x99FFFFFF. The
        // dividers and secondary text use this dimmed colour.
        val dimTextColor = ColorUtils.setAlphaComponent(textColor, 153)
        // The chart gets the full colour through its controller rather than through a view in the
        // layout.
        monitor!!.textColor = textColor
        layout?.findViewById<View>(R.id.line1)?.setBackgroundColor(dimTextColor)
        layout?.findViewById<View>(R.id.line2)?.setBackgroundColor(dimTextColor)
        // The network label and the state, IP and ping values get the full colour. Their labels
        // and the network value get the dimmed colour.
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
