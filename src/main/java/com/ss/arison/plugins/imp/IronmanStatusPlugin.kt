/*
 * Status panel with a typed log, a rotating battery view and date arc, a battery percent, status
 * text, and day and month labels. createView fills the lateinit fields that every other method
 * uses. startAnimations starts the typing and both spins, and onPause and onResume pause and
 * resume the typing. AbsStatusPlugin pushes values in through setPercent, setStatus and setDate.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.pipes.coding.CodingView
import com.ss.arison.plugins.AbsStatusPlugin
import indi.shinado.piping.config.InputString
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IronmanStatusPlugin(context: Context, console: Console, group: ViewGroup)
    : AbsStatusPlugin(context, console, group) {

    /**
     * English three-letter month name whatever the device locale.
     */
    private val monthFormat = SimpleDateFormat("MMM", Locale.ENGLISH)

    lateinit var codingView: CodingView
    lateinit var batteryView: BatteryView
    lateinit var percentView: TextView
    lateinit var statusView: TextView
    lateinit var monthView: TextView
    lateinit var dayView: TextView

    /**
     * Builds a fresh animation per call: one clockwise turn every 8 s about the view's own centre,
     * looping with no pause. The battery view and the arc get identical spins.
     */
    private fun startRotation(view: View) {
        val animation = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            duration = 8_000L
            interpolator = LinearInterpolator()
            repeatCount = Animation.INFINITE
            repeatMode = Animation.RESTART
        }
        view.startAnimation(animation)
    }

    override fun createView(parent: ViewGroup): View {
        val view = LayoutInflater.from(pluginContext).inflate(R.layout.layout_plugin_ironman, parent, false)

        codingView = view.findViewById(R.id.codingTv)
        batteryView = view.findViewById(R.id.batteryView)
        percentView = view.findViewById(R.id.grid_percent)
        statusView = view.findViewById(R.id.grid_status)
        monthView = view.findViewById(R.id.date_month)
        dayView = view.findViewById(R.id.date_day)
        return view
    }

    override fun onPause() {
        super.onPause()
        codingView.pauseCoding()
    }

    override fun onResume() {
        super.onResume()
        codingView.resumeCoding()
    }

    override fun startAnimations() {
        super.startAnimations()
        // Types only the first 400 characters of InputString.LOG; substring throws if the log is
        // shorter than that.
        val log = InputString.LOG.substring(0, 400)
        codingView.startCoding(log, 4)

        startRotation(batteryView)
        val arc = contentView.findViewById<View>(R.id.date_arc)
        startRotation(arc)
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)

        val background = contentView.findViewById<View>(R.id.date_background)
        // These are plain Views, so the tint goes on their background drawable rather than on
        // image content.
        background.background.setColorFilter(color, PorterDuff.Mode.MULTIPLY)

        val gridBackground = contentView.findViewById<View>(R.id.grid_background)
        gridBackground.background.setColorFilter(color, PorterDuff.Mode.MULTIPLY)

        val arc = contentView.findViewById<ImageView>(R.id.date_arc)
        // The one-argument setColorFilter uses SRC_ATOP, painting the arc's opaque pixels solid in
        // the color, unlike the MULTIPLY tint above.
        arc.setColorFilter(color)

        val gridLine = contentView.findViewById<View>(R.id.grid_line)
        // The grid line is filled entirely with the color.
        gridLine.setBackgroundColor(color)
        batteryView.setColor(color)
        percentView.setTextColor(color)
        statusView.setTextColor(color)
        monthView.setTextColor(color)
        dayView.setTextColor(color)
    }

    override fun setPercent(percent: Int) {
        // For 75 the label reads "75%", and the same number goes to the battery drawing.
        percentView.text = "$percent%"
        batteryView.setPercent(percent)
    }

    override fun setStatus(s: String) {
        statusView.text = s
    }

    override fun setDate(time: String) {
        val now = Date()
        // The day comes from the first two characters of time and the month from the current
        // clock, so "07" in March shows "07" and "Mar".
        dayView.text = time.substring(0, 2)
        monthView.text = monthFormat.format(now)

    }


}
