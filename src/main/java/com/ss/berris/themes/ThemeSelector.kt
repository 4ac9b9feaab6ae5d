/*
 * Opens the theme store from the given activity.
 */
package com.ss.berris.themes

import android.app.Activity

object ThemeSelector {
    fun launch(activity: Activity) {
        ThemeStoreActivity.start(activity, activity.packageName)
    }
}
