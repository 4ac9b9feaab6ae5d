/*
 * Wraps Firebase Analytics. Nearly every helper forwards to logEvent, which joins its parts with
 * underscores into the event name and sends no parameters. logWithParam is the one that sends a
 * single string parameter. onResumed and onPaused add the activity's class name, as in
 * resume_Home.
 */
package com.ss.berris.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends app events; the parts of an event are joined with "_" into its name.
 */
object Analytics {

    fun logEvent(context: Context, vararg parts: String) {
        FirebaseAnalytics.getInstance(context).logEvent(parts.joinToString("_"), null)
    }

    fun log(context: Context, vararg parts: String) = logEvent(context, *parts)

    fun logTagged(context: Context, tag: String, event: String) = logEvent(context, tag, event)

    fun logTaggedFrom(context: Context, tag: String, from: String, event: String) = logEvent(context, tag, from, event)

    fun logAction(context: Context, from: String, action: String) = logEvent(context, from, action)

    fun logEventWithAction(context: Context, event: String, action: String) = logEvent(context, event, action)

    /**
     * Unlike the others, the event name is used as given and not joined.
     */
    fun logWithParam(context: Context, event: String, key: String, value: String) {
        val params = Bundle()
        params.putString(key, value)
        FirebaseAnalytics.getInstance(context).logEvent(event, params)
    }

    fun onResumed(activity: Activity) = logEvent(activity, "resume", activity.javaClass.simpleName)

    fun onPaused(activity: Activity) = logEvent(activity, "pause", activity.javaClass.simpleName)
}
