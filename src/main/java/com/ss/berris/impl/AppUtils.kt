/*
 * Answers app-wide questions from constants, the package manager, AppConfigStore's preferences and
 * FlavorUtils; several answers are fixed.
 */
package com.ss.berris.impl

import android.content.Context
import app.flavor.FlavorUtils

object AppUtils {

    private const val VERSION = "1.0"

    /**
     * Falls back to VERSION when the package reports no versionName.
     */
    fun getVersionName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: VERSION

    fun version(): String = VERSION

    /**
     * With the constants shown, this yields "google_1.0".
     */
    fun getBuildTag(): String = AppFlavor.getChannel() + "_" + VERSION

    /**
     * Remote settings may be overridden per app: "<key>_<suffix>" wins over "<key>".
     */
    fun getConfigSuffix(context: Context): String = context.packageName.substringAfterLast('.')

    fun getUserProfile(context: Context): String =
            context.getSharedPreferences(AppConfigStore.PREFS, Context.MODE_PRIVATE).getString("user_profile", "") ?: ""

    /**
     * Reads the static mirror, not preferences. It is false until an AppConfigStore has been built
     * or setPremium has been called in this process.
     */
    fun isPremium(): Boolean = AppConfigStore.premium

    fun isPremiumUser(): Boolean = isPremium()

    fun hasPro(): Boolean = FlavorUtils.isPro()

    fun isProVersion(): Boolean = FlavorUtils.isPro()

    fun isRegionRestricted(): Boolean = false

    fun shouldHidePlugins(): Boolean = false

    fun usePremiumDialog(): Boolean = AppFlavor.isIapEnabled()

    fun useAltText(): Boolean = false

    fun useAltSupportUrl(): Boolean = false
}
