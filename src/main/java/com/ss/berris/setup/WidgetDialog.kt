/*
 * A setup step that lists the registered widget specs, each a pair of widget id and preview
 * drawable. The user may own a widget through a purchase or through an installed plugin named
 * widget followed by its id. A tap on an owned widget stores and announces it at once. Any other
 * tap opens the watch-ad unlock, and the widget is selected only if the unlock reports APPLIED.
 */
package com.ss.berris.setup

import aris.hacker.launcher.ironman2.R
import com.ss.arison.model.ConsoleWidgetEvent
import com.ss.arison.widget2.WidgetRegistry
import com.ss.berris.ads.AdsHelper
import com.ss.berris.home.Home
import com.ss.berris.impl.AppConfigStore
import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus

/**
 * Console widgets: an unlocked one is stored and shown at once, a locked one first goes through
 * the watch-ad unlock.
 */
class WidgetDialog(home: Home, tutorial: Boolean, ads: AdsHelper) : SetupDialog(home, tutorial, R.string.title_config_widget) {

    private val widgets = WidgetRegistry.getWidgetSpecs()
    private val installedPlugins = AppConfigStore(home).getInstalledPlugins()

    override fun labels(): List<String> = widgets.map { home.getString(R.string.setup_widget_label, it.first) }

    override fun preview(index: Int): Int = widgets[index].second

    override fun apply(index: Int, done: (Boolean) -> Unit) {
        val widget = widgets[index]
        // For widget id 3 the plugin looked for is widget3; a purchase skips the plugin check.
        if (home.hasPurchased() || installedPlugins.contains("widget" + widget.first)) {
            select(widget.first)
            done(true)
        } else {
            // The row is marked selected only when done() gets true, which happens only on
            // APPLIED.
            home.watchAdToUnlock("widget", "drawable://" + widget.second, false) { status ->
                if (status == IConfigBridge.Status.APPLIED) select(widget.first)
                done(status == IConfigBridge.Status.APPLIED)
            }
        }
    }

    private fun select(widgetId: Int) {
        InternalConfigs(home).consoleWidgetId = widgetId
        EventBus.getDefault().post(ConsoleWidgetEvent(widgetId))
    }
}
