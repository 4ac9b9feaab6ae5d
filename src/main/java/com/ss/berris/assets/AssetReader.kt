package com.ss.berris.assets

import android.content.Context
import java.io.IOException

object AssetReader {

    /** The asset's text, or null when the app has no such asset. */
    fun readAsset(context: Context, name: String): String? = try {
        context.assets.open(name).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        null
    }
}
