package com.ss.berris.configs

import android.content.Context
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.themes.ThemeFiles
import org.json.JSONObject

/**
 * Reads a kept theme's config; the app's own theme.json stands for a theme never kept.
 */
class ThemeConfigReader(private val context: Context, private val withWallpaper: Boolean, private val version: Int) {

    fun readTheme(name: String): String {
        val json = AppConfigStore(context).getThemeConfig(name)?.let { JSONObject(it) }
                ?: ThemeFiles.loadThemeJson(context) ?: JSONObject()
        if (!withWallpaper) json.remove("wallpaper")
        json.put("version", version)
        return json.toString()
    }
}
