/*
 * Feeds a plugin the time, the date and the battery state through a SystemFeed. Each one-second
 * tick formats the time and reports it. The date is reported only when the day's string differs
 * from the last one. Battery broadcasts are turned into a percent and a status word. The feed
 * starts in onStart, follows onResume and onPause, and stops in onDestroy. Subclasses override the
 * set hooks to show the values.
 */
package com.ss.arison.plugins

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import com.ss.aris.open.console.Console
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A plugin fed with the time ("HH:mm", every second), the date ("dd/MM/yyyy", when it changes)
 * and the battery's percent and status from the time it starts until it is released.
 */
abstract class AbsStatusPlugin(context: Context, console: Console, group: ViewGroup) :
    AbsPlugin(context, console, group) {

    private val timeFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
    /**
     * Empty at first, so the first tick always reports the date.
     */
    private var date = ""
    /**
     * No extra actions are passed, so the receiver gets only battery-changed broadcasts.
     */
    private val feed = SystemFeed(context, emptyList(), { tick() }, { onBattery(it) })

    private fun tick() {
        val now = Date()
        onTimeChanged(timeFormat.format(now))
        val today = dateFormat.format(now)
        if (today != date) {
            date = today
            onDateChanged(today)
        }
    }

    private fun onBattery(intent: Intent) {
        onBatteryPercentChanged(SystemFeed.batteryPercent(intent))
        onBatteryStatusChanged(SystemFeed.batteryStatus(intent))
    }

    override fun onStart() {
        super.onStart()
        feed.start()
    }

    override fun onResume() {
        super.onResume()
        feed.resume()
    }

    override fun onPause() {
        super.onPause()
        feed.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        feed.stop()
    }

    open fun onTimeChanged(time: String) = setTime(time)

    open fun onDateChanged(time: String) = setDate(time)

    open fun onBatteryPercentChanged(battery: Int) = setPercent(battery)

    open fun onBatteryStatusChanged(s: String) = setStatus(s)

    open fun setTime(time: String) {}

    open fun setDate(time: String) {}

    open fun setPercent(percent: Int) {}

    open fun setStatus(s: String) {}

    fun getMemoryPercent(): Int = SystemFeed.memoryPercent(context)
}
