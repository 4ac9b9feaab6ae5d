package com.ss.berris.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

/**
 * Whether this app is the default home: 1 it is, 0 another app is, -1 none is chosen.
 */
class LauncherChecker(private val context: Context) {

    fun getDefaultLauncherState(): Int {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val info = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        val pkg = info?.activityInfo?.packageName
        return when (pkg) {
            null, "android" -> -1
            context.packageName -> 1
            else -> 0
        }
    }
}
