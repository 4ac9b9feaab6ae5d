package com.ss.berris.home

import com.ss.berris.ads.AdsHelper

/**
 * The console widget picker; it selects, gates and stores widgets itself.
 */
class WidgetPluginsDialog(widgetType: Int, private val home: Home, ads: AdsHelper) {

    fun display(select: (Int, Boolean) -> Unit, onPurchase: () -> Unit) {
        WidgetPicker(home).show()
    }
}
