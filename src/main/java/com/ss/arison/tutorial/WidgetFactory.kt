package com.ss.arison.tutorial

import com.ss.arison.widget2.BatteryWidget
import com.ss.arison.widget2.CamoWidget
import com.ss.arison.widget2.EdexWidget
import com.ss.arison.widget2.FileSystemWidget
import com.ss.arison.widget2.PluginWidget

/** The bottom widget for a widget id; -1 and unknown ids give none. */
object WidgetFactory {
    fun create(widgetId: Int): PluginWidget? = when (widgetId) {
        0 -> FileSystemWidget()
        1 -> BatteryWidget()
        2 -> CamoWidget()
        3 -> EdexWidget()
        else -> null
    }
}
