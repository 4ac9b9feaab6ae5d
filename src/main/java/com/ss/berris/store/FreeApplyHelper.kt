package com.ss.berris.store

import android.app.Activity
import indi.shinado.piping.bridge.IConfigBridge

/**
 * The earn-points flow with applying for free allowed: it reports APPLIED only when the free
 * apply went through.
 */
class FreeApplyHelper(activity: Activity, from: String, preview: String) : EarnPointsDialog(activity, from, preview) {

    override fun isApplyAllowed(): Boolean = true

    fun start(then: (IConfigBridge.Status) -> Unit) = showThen(then)
}
