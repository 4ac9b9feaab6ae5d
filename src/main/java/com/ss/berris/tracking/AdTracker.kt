/*
 * Wraps the analytics AdTracker, mapping the load, loaded and error calls for each placement onto
 * its requested, loaded and failed marks.
 */
package com.ss.berris.tracking

import android.content.Context

class AdTracker(context: Context) {

    private val tracker = com.ss.berris.analytics.AdTracker(context)

    fun trackLoad(placement: Int) = tracker.markRequested(placement)

    fun trackLoaded(placement: Int) = tracker.markLoaded(placement)

    fun trackError(placement: Int, msg: String) = tracker.markFailed(placement, msg)
}
