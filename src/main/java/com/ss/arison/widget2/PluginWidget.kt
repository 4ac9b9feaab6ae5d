/*
 * An abstract widget that can carry an optional Plugin. It gives subclasses a no-op typeface hook
 * and an empty default label to override.
 */
package com.ss.arison.widget2

import android.graphics.Typeface
import com.ss.aris.open.widget.ArisWidget
import com.ss.arison.plugins.Plugin

abstract class PluginWidget : ArisWidget() {
    var plugin: Plugin? = null
    open fun setTypeface(typeface: Typeface) {}
    open fun getLabel(): String {
        return ""
    }
}
