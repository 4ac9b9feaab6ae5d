package com.ss.berris.home

import com.ss.arison.plugins.PluginSlots

/**
 * The plugin picker for slot pluginType without previews: only unlocked picks replace the plugin.
 */
class PluginsDialog(private val pluginType: Int, private val home: Home) {

    fun display() {
        PluginPickerPresenter(pluginType, PluginSlots(home).getSlotPluginId(pluginType), home, home.billingManager)
                .showPluginPicker { _, _ -> }
    }
}
