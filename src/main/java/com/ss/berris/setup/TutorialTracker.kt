/*
 * Logs each tutorial step as an analytics event named Tutorial_ followed by the step.
 */
package com.ss.berris.setup

import android.content.Context
import com.ss.berris.analytics.Analytics

object TutorialTracker {
    fun log(context: Context, step: String) {
        Analytics.logEvent(context, "Tutorial_$step")
    }
}
