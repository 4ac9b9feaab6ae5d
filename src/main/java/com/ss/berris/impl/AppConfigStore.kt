/*
 * Keeps all of its state in the private SharedPreferences file named by PREFS, which
 * AppUtils.getUserProfile also reads. Every setter writes with apply(), so a later read through
 * the same preferences sees the value at once. Premium is also mirrored in the static premium
 * field, which AppUtils.isPremium reads without a Context.
 */
package com.ss.berris.impl

import android.content.Context

/**
 * The app's own stored state: premium and purchases, unlocks, promotion and theme bookkeeping.
 */
class AppConfigStore(context: Context) {

    companion object {
        const val PREFS = "app_configs"
        private const val PROMO_DURATION = 24 * 3600 * 1000L

        /** The last premium state read or written in this process. */
        var premium = false
            private set
    }

    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Each construction refreshes the static field from disk. Until some store is built or
     * setPremium runs, the field stays false; isPremiumActive instead reads preferences every
     * time.
     */
    init {
        premium = prefs.getBoolean("premium", false)
    }

    val isPremium: Boolean
        get() = isPremiumActive()

    fun isPremiumActive(): Boolean = prefs.getBoolean("premium", false)

    fun setPremium(value: Boolean) {
        premium = value
        prefs.edit().putBoolean("premium", value).apply()
    }

    /** Records when the app was first started. */
    fun load() {
        // Only the first call writes; once start_time is non-zero, later calls leave it unchanged.
        if (getStartTime() == 0L) prefs.edit().putLong("start_time", System.currentTimeMillis()).apply()
    }

    fun getStartTime(): Long = prefs.getLong("start_time", 0L)

    fun isPurchased(): Boolean = isPremiumActive() || prefs.getBoolean("widgets_unlocked", false)

    fun unlockWidgets() {
        prefs.edit().putBoolean("widgets_unlocked", true).apply()
    }

    /** A purchase was started and its outcome is still to be checked. */
    fun isCheckNeeded(): Boolean = prefs.getBoolean("check_needed", false)

    fun setChecked(needed: Boolean) {
        prefs.edit().putBoolean("check_needed", needed).apply()
    }

    fun purchasedItems(): String = prefs.getString("purchased_items", "") ?: ""

    fun addPurchasedItem(item: String) {
        // Appends item plus a semicolon without checking for duplicates: adding "a" then "b" gives
        // "a;b;", and adding "a" again gives "a;b;a;".
        prefs.edit().putString("purchased_items", purchasedItems() + item + ";").apply()
    }

    fun getInstalledPlugins(): String = prefs.getString("installed_plugins", "") ?: ""

    fun setFreeTrialStarted(started: Boolean) {
        prefs.edit().putBoolean("free_trial_started", started).apply()
    }

    fun setDefaultHomeUnlocked(unlocked: Boolean) {
        prefs.edit().putBoolean("default_home_unlocked", unlocked).apply()
    }

    fun setWallpaper(pkg: String, wallpaper: String) {
        prefs.edit().putString("wallpaper_$pkg", wallpaper).apply()
    }

    fun getLastThemePreloadTime(): Long = prefs.getLong("theme_preload_time", 0L)

    fun updateThemePreloadTime() {
        prefs.edit().putLong("theme_preload_time", System.currentTimeMillis()).apply()
    }

    /** When the free-theme campaign began; 0 when it has not. */
    fun getFreeThemeStartTime(): Long = prefs.getLong("free_theme_start", 0L)

    fun setFreeThemeStartTime(time: Long) {
        prefs.edit().putLong("free_theme_start", time).apply()
    }

    fun getCurrentThemeName(): String = prefs.getString("current_theme", "") ?: ""

    fun setCurrentTheme(name: String, config: String) {
        // Both keys go in one edit. The config stays under theme_<name> after another theme
        // becomes current, so getThemeConfig and ThemeConfigReader can still read it back.
        prefs.edit().putString("current_theme", name).putString("theme_$name", config).apply()
    }

    fun getThemeConfig(name: String): String? = prefs.getString("theme_$name", null)

    fun setPromoEnabled(enabled: Boolean) {
        // PROMO_DURATION is 24 × 3600 × 1000 = 86,400,000 ms. Enabling at time 1,000,000 stores
        // 87,400,000, and isPromoEnabledNow holds until then; enabling again restarts the day.
        // Disabling stores 0.
        prefs.edit().putLong("promo_end", if (enabled) System.currentTimeMillis() + PROMO_DURATION else 0L).apply()
    }

    fun getPromoEndTime(): Long = prefs.getLong("promo_end", 0L)

    fun isPromoEnabledNow(): Boolean = System.currentTimeMillis() < getPromoEndTime()

    /** The store's record of the last purchase. */
    fun getOriginal(): String? = prefs.getString("original", null)

    fun setOriginal(original: String) {
        prefs.edit().putString("original", original).apply()
    }
}
