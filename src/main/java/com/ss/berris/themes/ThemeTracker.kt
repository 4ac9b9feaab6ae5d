/*
 * Logs a Themes analytics event with the caller's source.
 */
package com.ss.berris.themes

import android.content.Context
import com.ss.berris.analytics.Analytics

object ThemeTracker {

    fun track(context: Context, from: String) = Analytics.logEvent(context, "Themes", from)
}
