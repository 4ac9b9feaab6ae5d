/*
 * Forwards ad-related messages to analytics as "Ad4" events, tagged with the context.
 */
package com.ss.berris.configs

import android.content.Context
import com.ss.berris.analytics.Analytics

object AdLogger {
    fun logAd(context: Context, msg: String) {
        Analytics.logEvent(context, "Ad4", msg)
    }
}
