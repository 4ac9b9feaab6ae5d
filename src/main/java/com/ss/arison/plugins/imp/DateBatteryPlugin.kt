/*
 * Shows a date, clock and battery panel whose date arc turns slowly while the plugin is visible.
 * onCreateView caches the views that the status callbacks and applyColor write to, so it must run
 * first. The arc's rotation is started from onResume and from the terminal clock's show callback
 * in onStart, and onPause clears it. Each start replaces the view's current animation instead of
 * stacking a second one. Battery callbacks update both the text and the drawn gauge, and
 * onDateChanged fills the day, month and weekday fields.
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
import com.ss.arison.plugins.AbsStatusPlugin
import com.ss.views.TerminalConsoleView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateBatteryPlugin(context: Context, console: Console, group: ViewGroup) :
    AbsStatusPlugin(context, console, group) {

    /**
     * Locale.ENGLISH keeps the abbreviations as "Jan" or "Mon" whatever the device locale is.
     */
    private val monthFormat = SimpleDateFormat("MMM", Locale.ENGLISH)
    private val weekdayFormat = SimpleDateFormat("EEE", Locale.ENGLISH)

    lateinit var batteryView: BatteryView
    lateinit var percentText: TextView
    lateinit var statusText: TextView
    lateinit var timeText: TextView
    lateinit var monthText: TextView
    lateinit var dayText: TextView
    lateinit var weekdayText: TextView
    lateinit var dateArc: View

    override fun onCreateView(parent: ViewGroup): View {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_blue, parent, false)
            .apply {
                batteryView = findViewById(R.id.batteryView)
                percentText = findViewById(R.id.grid_percent)
                statusText = findViewById(R.id.grid_status)
                weekdayText = findViewById(R.id.date_weekday)
                monthText = findViewById(R.id.date_month)
                dayText = findViewById(R.id.date_day)
                dateArc = findViewById(R.id.date_arc)
                timeText = findViewById(R.id.timeTv)
            }
    }

    override fun onResume() {
        super.onResume()
        spin(dateArc)
    }

    override fun onStart() {
        super.onStart()
        contentView.findViewById<TerminalConsoleView>(R.id.timeTerminalView).apply {
            show(true) { spin(dateArc) }
        }
    }

    override fun onPause() {
        super.onPause()
        dateArc.clearAnimation()
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        contentView.findViewById<TerminalConsoleView>(R.id.timeTerminalView).setColor(color)
        // MULTIPLY tints the background drawables with the colour while keeping their own light
        // and dark shading.
        contentView.findViewById<View>(R.id.date_background).background.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<View>(R.id.grid_background).background.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        contentView.findViewById<ImageView>(R.id.date_arc).setColorFilter(color)
        contentView.findViewById<TextView>(R.id.power).setTextColor(color)
        batteryView.setColor(color)
        percentText.setTextColor(color)
        statusText.setTextColor(color)
        timeText.setTextColor(color)
        monthText.setTextColor(color)
        dayText.setTextColor(color)
        weekdayText.setTextColor(color)
    }

    override fun onTimeChanged(time: String) {
        timeText.text = time
    }

    /**
     * The day comes from the first two characters of the passed string, so that string must start
     * with a two-digit day. Month and weekday are formatted from the current clock rather than
     * parsed from the string.
     */
    override fun onDateChanged(time: String) {
        val now = Date()
        dayText.text = time.substring(0, 2)
        monthText.text = monthFormat.format(now)
        weekdayText.text = weekdayFormat.format(now)
    }

    override fun onBatteryPercentChanged(battery: Int) {
        percentText.text = battery.toString() + "%"
        batteryView.setPercent(battery)
    }

    override fun onBatteryStatusChanged(s: String) {
        statusText.text = s
    }

    private fun spin(view: View) {
        // The pivot is the view's centre (0.5 of its own width and height), and the view turns a
        // full 360 degrees every 8 seconds at constant speed, restarting forever until
        // clearAnimation is called.
        RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 8_000
            interpolator = LinearInterpolator()
            repeatCount = Animation.INFINITE
            repeatMode = Animation.RESTART
            view.startAnimation(this)
        }
    }

}
