package com.ss.berris.store

import android.app.Activity
import indi.shinado.piping.bridge.IConfigBridge

open class BaseEarnPointsDialog(activity: Activity, from: String, preview: String) : EarnPointsDialog(activity, from, preview) {

    /**
     * then runs only when the reward was applied or bought; any other outcome just closes.
     */
    fun display(then: () -> Unit) {
        showThen {
            if (it == IConfigBridge.Status.APPLIED || it == IConfigBridge.Status.PURCHASED) then()
        }
    }
}
