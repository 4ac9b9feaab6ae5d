/*
 * Sends theme-loading messages to analytics as event "f" under the loadTheme tag.
 */
package com.ss.berris.themes

import android.content.Context
import com.ss.berris.analytics.Analytics

object ThemeLoader {

    private val TAG = "loadTheme"

    fun logLoad(context: Context, msg: String) {
        Analytics.logEvent(context, TAG, "f", msg)
    }
}
