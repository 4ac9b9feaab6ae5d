package com.ss.berris.home

import android.content.Context
import com.ss.arison.a3is.A3isTutorialLauncher

/**
 * Names the theme launcher that the home loads through the plugin proxy: it ships in this app.
 */
class PluginLauncher(private val context: Context) {

    class LaunchIntent(val pluginPackage: String, val pluginClass: String)

    fun launchIntent(): LaunchIntent = LaunchIntent(context.packageName, A3isTutorialLauncher::class.java.name)
}
