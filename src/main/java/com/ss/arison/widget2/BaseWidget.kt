/*
 * Turns system status into callbacks for widget subclasses. getView(root) builds the view through
 * the keyed overload and only then starts the feed. SystemFeed gets tick as its first callback and
 * onBroadcast as its second, and both fan out to the open no-op hooks at the end, which subclasses
 * override. The last formatted date is cached, so refreshDate fires only when the day's text
 * changes. The feed is paused, resumed and stopped with the widget's lifecycle.
 */
package com.ss.arison.widget2

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.view.View
import android.view.ViewGroup
import com.ss.aris.open.pipes.pri.PRI
import com.ss.arison.plugins.SystemFeed
import java.text.DateFormat
import java.util.Date

/**
 * Values passed to the Wi-Fi and Bluetooth status hooks.
 */
const val STATE_OFFLINE = 0
const val STATE_ONLINE = 1

/**
 * A bottom widget fed with the device's status from the time its view is made: time and memory
 * every second, the date when it changes, battery, Wi-Fi and Bluetooth from their broadcasts.
 */
abstract class BaseWidget : PluginWidget() {

    /**
     * Starts blank, so the first tick always finds a new date and calls refreshDate.
     */
    private var date = ""

    /**
     * Built on first use, whether that is start or a lifecycle hook, with the four actions listed.
     */
    private val feed by lazy {
        SystemFeed(
            context,
            listOf(
                ConnectivityManager.CONNECTIVITY_ACTION,
                WifiManager.RSSI_CHANGED_ACTION,
                BluetoothAdapter.ACTION_STATE_CHANGED,
                BluetoothDevice.ACTION_FOUND
            ),
            { tick() },
            { onBroadcast(it) }
        )
    }

    /** The view for the frame's container; the feed starts once it is made. */
    override fun getView(root: ViewGroup): View {
        // The null key goes through PRI.parse; if that yields null, PRI("pipe") is used.
        val view = getView(root, null as String?)
        // Started after the view exists, so the first hook calls can reach the subclass's views.
        start()
        return view
    }

    /** key is the text of the PRI that asked for the widget, if any. */
    open fun getView(parent: ViewGroup?, key: String?): View =
        getView(parent!!, PRI.parse(key) ?: PRI("pipe"))

    /**
     * Reports the current Wi-Fi state at once rather than waiting for a connectivity broadcast.
     */
    fun start() {
        feed.start()
        onWiFiStatusChanged(wifiState())
    }

    /**
     * Time refreshes on every call, the date only when its formatted text changes, and memory is
     * passed as a percent.
     */
    private fun tick() {
        refreshTime()
        val today = DateFormat.getDateInstance().format(Date())
        if (today != date) {
            date = today
            refreshDate()
        }
        refreshMemory(SystemFeed.memoryPercent(context))
    }

    /**
     * Dispatches by action; any action not matched here is ignored.
     */
    private fun onBroadcast(intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BATTERY_CHANGED -> {
                onBatteryPercentChanged(SystemFeed.batteryPercent(intent))
                onBatteryStatusChanged(SystemFeed.batteryStatus(intent))
            }
            // Re-reads the active network instead of reading the intent's extras.
            ConnectivityManager.CONNECTIVITY_ACTION -> onWiFiStatusChanged(wifiState())
            // A missing RSSI extra counts as -100 dBm and so maps to 0; -75 dBm gives (25 * 2) =
            // 50.
            WifiManager.RSSI_CHANGED_ACTION ->
                onWiFiSignalChanged(signalPercent(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -100)))
            // Only STATE_ON counts as online; turning on, turning off and a missing extra all map
            // to STATE_OFFLINE.
            BluetoothAdapter.ACTION_STATE_CHANGED -> onBluetoothStatusChanged(
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_ON)
                    STATE_ONLINE else STATE_OFFLINE
            )
            // Each found device's RSSI is reported, so the value follows whichever device was
            // found last.
            BluetoothDevice.ACTION_FOUND ->
                onBluetoothSignalChanged(signalPercent(intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (-100).toShort()).toInt()))
        }
    }

    /**
     * Online only when the active network has Wi-Fi transport; null capabilities count as offline.
     */
    private fun wifiState(): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
        return if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) STATE_ONLINE else STATE_OFFLINE
    }

    /** Signal strength in dBm as 0 to 100: -100 dBm or less is 0, -50 dBm or more is 100. */
    private fun signalPercent(rssi: Int): Int = ((rssi + 100) * 2).coerceIn(0, 100)

    /**
     * The feed pauses, resumes and, on destroy, stops after the superclass handles each event.
     */
    override fun onPause() {
        super.onPause()
        feed.pause()
    }

    override fun onResume() {
        super.onResume()
        feed.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        feed.stop()
    }

    /**
     * Hooks below do nothing by default; subclasses override only the ones they show.
     */
    open fun onBatteryPercentChanged(batterPercent: Int) {}

    open fun onBatteryStatusChanged(status: String) {}

    open fun onWiFiStatusChanged(wifi: Int) {}

    open fun onWiFiSignalChanged(signal: Int) {}

    open fun onBluetoothStatusChanged(status: Int) {}

    open fun onBluetoothSignalChanged(signal: Int) {}

    open fun refreshTime() {}

    open fun refreshDate() {}

    open fun refreshMemory(memory: Int) {}
}
