/*
 * Asks the user whether to visit the app's store page, unless told to skip, and reports the
 * outcome through then. Accepting logs the request with its source and item, then opens the store
 * page for this package and reports APPLIED. Declining or cancelling the dialog reports NONE, so
 * each path calls then once.
 */
package com.ss.berris.store

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import aris.hacker.launcher.ironman2.R
import com.ss.berris.analytics.Analytics
import com.ss.berris.util.IntentUtils
import indi.shinado.piping.bridge.IConfigBridge
import market.MarketLinks

/**
 * Unlocks an item for a visit to the app's store page: going there applies it.
 */
class StoreRequest(private val activity: Activity, private val from: String, private val item: String) {

    /** Asks first unless skipPrompt; declining tells NONE. */
    fun start(skipPrompt: Boolean, then: (IConfigBridge.Status) -> Unit) {
        if (skipPrompt) {
            launchStore(then)
            return
        }
        // The OK, Cancel and back-press cancel handlers together make sure the caller always hears
        // an outcome.
        AlertDialog.Builder(activity, androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert)
                .setTitle(R.string.store_request_title)
                .setMessage(R.string.store_request_content)
                .setPositiveButton(R.string.ok) { _, _ -> launchStore(then) }
                .setNegativeButton(R.string.cancel) { _, _ -> then(IConfigBridge.Status.NONE) }
                .setOnCancelListener { then(IConfigBridge.Status.NONE) }
                .show()
    }

    fun launchStore(then: (IConfigBridge.Status) -> Unit) {
        Analytics.logEvent(activity, "StoreRequest", from, item)
        IntentUtils.openUrl(activity, MarketLinks.getStoreUrl(activity, activity.packageName))
        // APPLIED is reported right after the page is requested; IntentUtils catches a missing
        // handler, so APPLIED is reported even then.
        then(IConfigBridge.Status.APPLIED)
    }
}
