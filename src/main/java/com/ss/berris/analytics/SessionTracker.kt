package com.ss.berris.analytics

import android.content.Context

/**
 * Counts the sessions the home has started and reports each.
 */
class SessionTracker(context: Context) {

    init {
        val prefs = context.getSharedPreferences("sessions", Context.MODE_PRIVATE)
        val count = prefs.getInt("count", 0) + 1
        prefs.edit().putInt("count", count).apply()
        Analytics.logEvent(context, "session", count.toString())
    }
}
