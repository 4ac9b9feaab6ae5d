/*
 * Drives a status view from the main looper and system broadcasts. start registers one receiver
 * for battery changes plus the given actions. It then begins a tick that calls onTick at once and
 * again every second. pause and resume only stop and restart the tick, while stop ends both. The
 * companion turns a battery broadcast into a percent and a status word, and reads the share of
 * memory in use.
 */
package com.ss.arison.plugins

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper

/**
 * Feeds a status view from the system: a tick every second while running, and the battery and
 * any other broadcasts named in actions until stopped.
 */
class SystemFeed(
    private val context: Context,
    private val actions: List<String>,
    private val onTick: () -> Unit,
    private val onBroadcast: (Intent) -> Unit
) {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Keeps the receiver from being registered or unregistered twice; resume does nothing until
     * start has registered it.
     */
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onBroadcast(intent)
        }
    }

    private val tick = object : Runnable {
        override fun run() {
            onTick()
            handler.postDelayed(this, 1000L)
        }
    }

    fun start() {
        if (!registered) {
            registered = true
            val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            actions.forEach { filter.addAction(it) }
            // Battery-changed is a sticky broadcast, so the receiver gets the current battery
            // state right after registering.
            context.registerReceiver(receiver, filter)
        }
        resume()
    }

    fun resume() {
        if (!registered) return
        // Removing before posting keeps a repeated resume or start from running two ticks a
        // second.
        handler.removeCallbacks(tick)
        handler.post(tick)
    }

    fun pause() {
        handler.removeCallbacks(tick)
    }

    fun stop() {
        pause()
        if (registered) {
            registered = false
            context.unregisterReceiver(receiver)
        }
    }

    companion object {
        fun batteryPercent(intent: Intent): Int {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
            // A level of 45 on a scale of 50 gives 90; a scale of 0 or below gives 0 instead of a
            // division by zero.
            return if (scale > 0) level * 100 / scale else 0
        }

        fun batteryStatus(intent: Intent): String =
            when (intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
                BatteryManager.BATTERY_STATUS_CHARGING -> "CHARGING"
                BatteryManager.BATTERY_STATUS_DISCHARGING -> "DISCHARGING"
                BatteryManager.BATTERY_STATUS_FULL -> "FULL"
                BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "NOT CHARGING"
                else -> "UNKNOWN"
            }

        /** Share of the device's memory in use, 0 to 100. */
        fun memoryPercent(context: Context): Int {
            val info = ActivityManager.MemoryInfo()
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
            if (info.totalMem <= 0L) return 0
            // With 8000 MB in total and 2000 MB available, 6000 × 100 / 8000 gives 75; the product
            // is worked out in Long, so large memory sizes do not overflow before the result
            // becomes an Int.
            return ((info.totalMem - info.availMem) * 100 / info.totalMem).toInt()
        }
    }
}
