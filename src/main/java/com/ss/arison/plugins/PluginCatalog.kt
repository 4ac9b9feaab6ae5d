/*
 * Lists the nine plugin types a slot can hold and builds the plugin for a type id. all gives each
 * id with its icon and whether it is free; only ids 0 to 2 are free. getIconRes looks an id up in
 * that list and falls back to the image icon. create maps ids 0 to 8 to their plugin classes.
 */
package com.ss.arison.plugins

import android.content.Context
import android.view.ViewGroup
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.imp.BootConsolePlugin
import com.ss.arison.plugins.imp.ClockPlugin
import com.ss.arison.plugins.imp.CodingPlugin
import com.ss.arison.plugins.imp.DateBatteryPlugin
import com.ss.arison.plugins.imp.ImagePlugin
import com.ss.arison.plugins.imp.IronmanStatusPlugin
import com.ss.arison.plugins.imp.ProgressesPlugin
import com.ss.arison.plugins.imp.RadarPlugin
import com.ss.arison.plugins.imp.SummaryPlugin

/** The plugin types a slot can hold. */
object PluginCatalog {

    /**
     * A new list is built on every call, and its ids are the same 0 to 8 that create handles.
     */
    fun all(): List<PluginItem> = listOf(
        PluginItem(0, R.drawable.ic_plugin_clock, true),
        PluginItem(1, R.drawable.ic_plugin_coding, true),
        PluginItem(2, R.drawable.ic_plugin_date_battery, true),
        PluginItem(3, R.drawable.ic_plugin_ironman, false),
        PluginItem(4, R.drawable.ic_plugin_progresses, false),
        PluginItem(5, R.drawable.ic_plugin_radar, false),
        PluginItem(6, R.drawable.ic_plugin_summary, false),
        PluginItem(7, R.drawable.ic_plugin_image, false),
        PluginItem(8, R.drawable.ic_plugin_boot, false)
    )

    /**
     * An id not in the list, such as -1, gets the image plugin's icon.
     */
    fun getIconRes(id: Int): Int = all().firstOrNull { it.id == id }?.icon ?: R.drawable.ic_plugin_image

    /** An unknown type (-1 when nothing is stored) gets the default plugin of the slot. */
    fun create(slot: Int, type: Int, context: Context, console: Console, container: ViewGroup): AbsPlugin =
        when (type) {
            // Any type outside 0 to 8, such as the -1 of an unset slot, recurses with the slot's
            // default from PluginSlots. That default has to be one of 0 to 8, or the recursion
            // never ends.
            0 -> ClockPlugin(context, console, container)
            1 -> CodingPlugin(context, console, container)
            2 -> DateBatteryPlugin(context, console, container)
            3 -> IronmanStatusPlugin(context, console, container)
            4 -> ProgressesPlugin(context, console, container)
            5 -> RadarPlugin(context, console, container)
            6 -> SummaryPlugin(context, console, container)
            // Only the image plugin is given a fixed drawable to show.
            7 -> ImagePlugin(context, console, container, R.drawable.plugin_image)
            8 -> BootConsolePlugin(context, console, container)
            else -> create(slot, PluginSlots.defaultType(context, slot), context, console, container)
        }
}
