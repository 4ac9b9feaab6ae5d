package com.ss.berris.home

import com.ss.berris.ads.AdManager

/**
 * The plugin picker for slot pluginType; appliedPluginId comes back when a preview is not kept.
 */
class PluginPickerDialog(private val pluginType: Int, private val appliedPluginId: Int,
                         private val home: Home, adManager: AdManager) {

    fun display(select: (Int, Boolean) -> Unit) {
        PluginPickerPresenter(pluginType, appliedPluginId, home, home.billingManager).showPluginPicker(select)
    }
}
