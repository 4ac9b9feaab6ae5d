/*
 * Parses campaigns from a remote-settings string into immutable Campaign values and drops any
 * whose pkg names an installed package. Each field is read with optString, so a missing field
 * becomes an empty string rather than an error.
 */
package com.ss.berris.market

import android.content.Context
import android.content.pm.PackageManager
import config.RemoteConfigManager
import org.json.JSONArray
import org.json.JSONException

/**
 * A promotion the remote settings list under a key, as a JSON array of objects.
 */
class Campaign(val id: String, val title: String, val content: String, val banner: String, val link: String, val pkg: String) {

    companion object {

        /** The key's campaigns, less those promoting an app already installed. */
        fun getCampaigns(context: Context, key: String): List<Campaign> {
            val json = RemoteConfigManager().getString(key)
            // An empty setting yields no campaigns without reaching the JSON parser.
            if (json.isEmpty()) return emptyList()
            return try {
                val array = JSONArray(json)
                (0 until array.length()).map { array.getJSONObject(it) }.map {
                    Campaign(it.optString("id"), it.optString("title"), it.optString("content"),
                            it.optString("banner"), it.optString("link"), it.optString("pkg"))
                }.filter { it.pkg.isEmpty() || !isInstalled(context, it.pkg) }
            } catch (e: JSONException) {
                // One malformed entry, or an element that is not an object, voids the whole list
                // rather than just that entry.
                emptyList()
            }
        }

        private fun isInstalled(context: Context, pkg: String): Boolean = try {
            context.packageManager.getPackageInfo(pkg, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
