// Stands for Firebase Remote Config: values come from the app's defaults XML; no server is reached,
// so nothing is delivered unless a test delivers it.
package com.google.firebase.remoteconfig

import android.app.Application
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor(private val app: Application) {

    private val defaults = HashMap<String, String>()
    private var settings: FirebaseRemoteConfigSettings? = null

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings) {
        this.settings = settings
    }

    /** Reads <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>. */
    fun setDefaultsAsync(resourceId: Int) {
        val parser = app.resources.getXml(resourceId)
        var key: String? = null
        var value: String? = null
        var tag: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text
                    "value" -> value = parser.text
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "entry" && key != null) {
                        defaults[key] = value ?: ""
                        key = null
                        value = null
                    }
                    tag = null
                }
            }
        }
        parser.close()
    }

    /** There is no server to fetch from, so nothing new is activated and the defaults stay in force. */
    fun fetchAndActivate() {}

    fun getString(key: String): String = activated[key] ?: defaults[key] ?: ""

    /** True for 1, true, t, yes, y, on (any case); anything else, or no value, is false. */
    fun getBoolean(key: String): Boolean = getString(key).lowercase() in TRUE_VALUES

    /** 0 for no value or one that is not a whole number. */
    fun getLong(key: String): Long = getString(key).toLongOrNull() ?: 0L

    companion object {
        private val TRUE_VALUES = setOf("1", "true", "t", "yes", "y", "on")
        private var instance: FirebaseRemoteConfig? = null
        /** Values delivered by the server and activated, for every instance; they win over the defaults. */
        private val activated = HashMap<String, String>()

        /** The instance of the running application (made again when the application changes). */
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig {
            val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
            return instance?.takeIf { it.app === app } ?: FirebaseRemoteConfig(app).also { instance = it }
        }
    }
}
