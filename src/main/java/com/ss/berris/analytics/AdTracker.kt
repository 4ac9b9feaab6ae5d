/*
 * Logs an analytics event for each ad stage, named Ad, then p plus the placement, then the stage:
 * placement 3 loaded becomes Ad_p3_loaded, and failures add the message.
 */
package com.ss.berris.analytics

import android.content.Context

/**
 * Reports each step of an ad's life for its placement.
 */
class AdTracker(private val context: Context) {

    fun markRequested(placement: Int) = Analytics.logEvent(context, "Ad", "p$placement", "requested")

    fun markLoaded(placement: Int) = Analytics.logEvent(context, "Ad", "p$placement", "loaded")

    fun markReady(placement: Int) = Analytics.logEvent(context, "Ad", "p$placement", "ready")

    fun markFailed(placement: Int, msg: String) = Analytics.logEvent(context, "Ad", "p$placement", "failed", msg)
}
