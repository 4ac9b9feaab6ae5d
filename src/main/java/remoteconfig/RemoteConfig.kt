/*
 * Wraps the RemoteConfigManager singleton for typed reads and gathers the remote key names as
 * constants. isEnabled, unlike getBoolean, takes a caller default.
 */
package remoteconfig

import android.content.Context
import config.RemoteConfigManager

/**
 * The home's remote settings, read through RemoteConfigManager.
 */
class RemoteConfig {

    /**
     * Taken at construction; every read delegates to it.
     */
    private val manager = RemoteConfigManager.getInstance()

    /**
     * Delegates straight to the manager, with no default of its own.
     */
    fun getInt(key: String): Int = manager.getInt(key)

    fun getBoolean(key: String): Boolean = manager.getBoolean(key)

    /** The app-suffixed key first, then the plain key, else the default. */
    fun isEnabled(context: Context, key: String, default: Boolean): Boolean =
            manager.getBooleanWithSuffix(context, key, default)

    companion object {
        const val CAMPAIGN_MAIN = "campaign_main"
        const val CAMPAIGN_CONFIG = "campaign_config"
        const val CAMPAIGN_STORE = "campaign_store"
        const val CAMPAIGN_THEMES = "campaign_themes"
        const val CAMPAIGN_SETTINGS = "campaign_settings"
        const val CAMPAIGN_TUTORIAL = "campaign_tutorial"
        const val CAMPAIGN_WIDGETS = "campaign_widgets"

        const val THEME_PRELOAD_INTERVAL = "theme_preload_interval"
        const val FREE_THEME_INTERVAL = "free_theme_interval"
        const val FREE_BY_SET_DEFAULT = "free_by_set_default"
        const val FREE_METHOD_ENABLED = "free_method_enabled"
        // Key values differ from their names in places: this one reads "show_free_method_max3",
        // and RESTORE_THEME_ON_PREMIUM_CANCELLED reads "restore_theme_vip_cancelled".
        const val FREE_METHOD_MAX_TIMES = "show_free_method_max3"
        const val GET_REWARD_ON_ADS_DISPLAYED = "get_reward_on_ads_displayed"
        const val SHOW_AD_ON_UNLOCK = "show_ad_on_unlock_"
        const val AD_ON_CONFIG_DISMISS = "ad_on_config_dismiss"
        const val PLUGIN_SELECTOR_TYPE = "plugin_selector_type"
        const val SELECT_CONSOLE_WITH_WIDGETS = "select_console_with_widgets"
        const val RESTORE_THEME_ON_PREMIUM_CANCELLED = "restore_theme_vip_cancelled"
        const val KEEP_THEME_ON_UNLOCK_WIDGETS = "keep_theme_on_unlock_widgets"
    }
}
