package com.ss.berris.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.ss.arison.a3is.SetHomeHintActivity
import indi.shinado.piping.config.InternalConfigs

/**
 * Back key and default-home handling for the launcher.
 */
class BackKeyHandler(private val context: Context) {

    private val homeIntent: Intent
        get() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)

    val isDefaultHome: Boolean
        get() = context.packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY)
                ?.activityInfo?.packageName == context.packageName

    fun isDefaultLauncher(): Boolean = isDefaultHome

    /**
     * As the default home there is nothing to go back to, so the key is left to the caller (false).
     * Otherwise the launcher moves behind the previous task.
     */
    fun handleBack(): Boolean {
        if (isDefaultHome || context !is Activity) return false
        return context.moveTaskToBack(true)
    }

    /**
     * Drops this app as preferred home and opens the home chooser.
     */
    fun selectAnotherHome() {
        context.packageManager.clearPackagePreferredActivities(context.packageName)
        context.startActivity(homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun clearDefaultLauncher() = selectAnotherHome()

    /**
     * Opens the home chooser so the user can make this app the default home, with the hint over it.
     */
    fun unlock() {
        context.startActivity(homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        SetHomeHintActivity.start(context, InternalConfigs(context).isFirstTimeUsing("set_home_hint"))
    }
}
