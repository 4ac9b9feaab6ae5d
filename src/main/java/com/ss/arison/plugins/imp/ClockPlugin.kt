/*
 * Shows time, date and weekday labels above a line chart, with AbsClockPlugin supplying the time
 * strings through setTime and setDate. The lifecycle hooks forward to LineChartController:
 * initChart on init, pause and resume with the plugin, and startChart when animations start. Every
 * view and the controller are lateinit fields filled in createView, so the other overrides need
 * createView to have run first.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.chart.LineChartController
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import lecho.lib.hellocharts.view.LineChartView

class ClockPlugin(context: Context, console: Console, group: ViewGroup) : AbsClockPlugin(context, console, group) {

    /**
     * Locale.ENGLISH keeps names in English whatever the device locale, giving for example
     * "Monday" and "Mar".
     */
    private val weekdayFormat = SimpleDateFormat("EEEE", Locale.ENGLISH)
    private val monthFormat = SimpleDateFormat("MMM", Locale.ENGLISH)

    private lateinit var weekdayView: TextView
    private lateinit var timeView: TextView
    private lateinit var dateView: TextView
    private lateinit var chartController: LineChartController

    override fun createView(parent: ViewGroup): View {
        // Inflated from pluginContext, the same context the chart controller is given.
        val view = LayoutInflater.from(pluginContext).inflate(R.layout.layout_plugin_linear0, parent, false)

        timeView = view.findViewById(R.id.text_time)
        dateView = view.findViewById(R.id.text_date)
        weekdayView = view.findViewById(R.id.text_weekday)

        val chartView = view.findViewById<LineChartView>(R.id.lineChartView)
        chartController = LineChartController(pluginContext, chartView)
        return view
    }

    override fun onInit() {
        super.onInit()
        chartController.initChart()
    }

    override fun onPause() {
        super.onPause()
        chartController.pauseChart()
    }

    override fun onResume() {
        super.onResume()
        chartController.resumeChart()
    }

    override fun startAnimations() {
        super.startAnimations()
        chartController.startChart()
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        timeView.setTextColor(color)
        dateView.setTextColor(color)
        weekdayView.setTextColor(color)
        // The chart takes its color through a property on the controller rather than a direct view
        // call.
        chartController.color = color
    }

    /**
     * Only the first two characters of time are used, as the day; month and weekday come from the
     * current clock. A time starting "07" in March gives "07 Mar". A string shorter than two
     * characters throws.
     */
    override fun setDate(time: String) {
        val now = Date()
        dateView.text = "${time.substring(0, 2)} ${monthFormat.format(now)}"
        weekdayView.text = weekdayFormat.format(now)
    }

    override fun setTime(time: String) {
        timeView.text = time
    }


}
