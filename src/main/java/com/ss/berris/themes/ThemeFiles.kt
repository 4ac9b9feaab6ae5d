/*
 * Reads theme.json and unlocked.json from the app assets as JSON objects, and finds the APK path
 * of an installed package.
 */
package com.ss.berris.themes

import android.content.Context
import com.ss.berris.assets.AssetReader
import org.json.JSONObject

class ThemeFiles {

    companion object {
        fun loadThemeJson(context: Context): JSONObject? {
            val themeJsonString = AssetReader.readAsset(context, "theme.json")

            // Null, empty and malformed content all give null. Parse errors are printed, not
            // thrown.
            if (themeJsonString != null && themeJsonString.isNotEmpty()) {
                try {
                    return JSONObject(themeJsonString)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            return null
        }

        fun loadUnlockedJson(context: Context): JSONObject? {
            val inApp = AssetReader.readAsset(context, "unlocked.json")

            if (inApp != null && inApp.isNotEmpty()) {
                return try {
                    JSONObject(inApp)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

            }

            return null
        }

        /**
         * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
         * nothing here catches it.
         */
        fun getPublicSourcePath(pkg: String, context: Context): String =
                context.packageManager.getApplicationInfo(pkg, 0).publicSourceDir

    }
}
