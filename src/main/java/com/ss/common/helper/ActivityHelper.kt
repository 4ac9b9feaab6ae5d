package com.ss.common.helper

import android.app.Activity
import android.graphics.Color
import android.view.WindowManager

/**
 * Gives the app's screens the terminal look: black status and navigation bars.
 */
object ActivityHelper {
    fun applyStyle(activity: Activity) {
        activity.window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.BLACK
            navigationBarColor = Color.BLACK
        }
    }

    fun init(activity: Activity) = applyStyle(activity)
}
