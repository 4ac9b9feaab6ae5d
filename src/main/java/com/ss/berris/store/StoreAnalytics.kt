/*
 * Logs store and store-theme analytics events, each with the caller's source and action.
 */
package com.ss.berris.store

import android.content.Context
import com.ss.berris.analytics.Analytics

object StoreAnalytics {

    fun logEvent(context: Context, from: String, action: String) = Analytics.logEvent(context, "Store", from, action)

    fun logThemeEvent(context: Context, from: String, event: String) = Analytics.logEvent(context, "StoreTheme", from, event)
}
