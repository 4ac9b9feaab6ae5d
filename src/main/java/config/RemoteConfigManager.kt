/*
 * Reads feature flags, ad settings and other tuning values from Firebase Remote Config through one
 * shared RemoteConfigManager. The companion hands out the single instance and holds the key
 * strings, and ConfigKeys re-exports some of them under other names. Every getter goes through
 * getRemoteConfig. On first use it obtains the Firebase instance, applies a one-hour minimum fetch
 * interval and the XML defaults, and starts a fetch-and-activate that is not awaited. The suffix
 * getters try a context-specific key before the plain key and parse the text themselves, while the
 * plain getters rely on Firebase's typed conversions.
 */
package config

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.ss.berris.impl.AppUtils
import com.ss.common.R

/**
 * Callers reach it through getInstance, so all of them share one cached Firebase handle. The
 * constructor is still public, and a second instance would apply the Firebase settings and
 * defaults again on its own first read.
 */
class RemoteConfigManager {
    
    /**
     * Null until the first getRemoteConfig call. After that it keeps the Firebase instance, so the
     * settings, defaults and fetch run once per manager.
     */
    private var remoteConfig: FirebaseRemoteConfig? = null
    
    
    companion object {
        private var instance: RemoteConfigManager? = null
        
        /**
         * The first call builds the manager and stores it in instance; every later call returns
         * that same object.
         */
        fun getInstance(): RemoteConfigManager {
            return instance ?: RemoteConfigManager().also { instance = it }
        }

        /**
         * Each string is passed unchanged to the Firebase lookups, which match keys exactly. The
         * string value, not the property name, must equal the Remote Config key; for example,
         * itTimeoutMs looks up "itTimeoutMS".
         */
        val adWindowMaxVisible2 = "ad_window_max_visible2"
        val adGapWindow2 = "ad_gap_window2"
        val adGapWindowReload2 = "ad_gap_window_reload2"
        val epAutoApply = "ep_auto_apply"
        val adGapApplyTheme = "adGapApplyTheme"
        val setHomeToUnlockPlugin1st = "set_home_to_unlock_plugin_1st"
        val pushDefaultIcon = "push_default_icon"
        val pushApplyNow = "push_apply_now"
        val displayOriginalPrice = "displayOriginalPrice"
        val displayCountDown = "displayCountDown"
        val hourToDisplayUnlock = "hour_to_display_unlock"
        val bannerAdEnabled5 = "banner_ad_enabled5"
        val proConfigurable = "pro_configurable"
        val adEnabledBannerCampaign = "adEnabledBannerCampaign"
        val freeTrailMin = "free_trail_min"
        val goPremiumOnWidgetMethod = "goPremiumOnWidgetMethod"
        val displayPushHomeSet = "displayPushHomeSet"
        val notificationAdType = "notification_ad_type"
        val restoreThemeVipCancelled = "restore_theme_vip_cancelled"
        val showFreeMethodMax3 = "show_free_method_max3"
        val widgetFreeMethodMax = "widget_free_method_max"
        val useLargeNativeBanner = "use_large_native_banner"
        val campaignRewardFailed = "campaign_reward_failed"
        val campaignConfig = "campaign_config"
        val disableLoginGoVIP = "disableLoginGoVIP"

        val isConfigAvailable = "is_config_available"
        val checkThemesTimeMin = "check_themes_time_min"
        val memoryCleanInterval = "memory_clean_interval"
        val alarm2ThemeIds = "alarm2_theme_ids"
        val hasReceivedRemoteConfig = "has_received_remote_config"
        val hasPaidThemes = "has_paid_themes"
        val usePreviewCampaign = "use_preview_campaign"
        val loadBannerOnFClosed = "load_banner_on_f_closed"
        val loginToUnlockPlugins = "login_to_unlock_plugins"
        val adFailToUpdateUrls = "ad_fail_to_update_urls"
        val adEnabledExitInterstitial = "adEnabledExitInterstitial"
        val interstitialGoPremium = "interstitial_go_premium"
        val applyThemeFreeMax = "apply_theme_free_max"
        val adGapPreviewCampaign = "ad_gap_preview_campaign"

        val adReloadMethod = "ad_reload_method"
        val shouldDisplayAdNotEarningPts = "should_display_ad_not_earning_pts"
        val adGapBannerCampaign = "ad_gap_banner_campaign"
        val countToLockWidget = "count_to_lock_widget"
        val adEnabledGoPremiumV2 = "adEnabledGoPremium_v2"
        val adIdGoPremium13 = "adIdGoPremium13"
        val wordsInShareLocation = "words_in_share_location"
        val gpaaOffset = "gpaa_offset"
        val forceDisplayWhenNotReady = "forceDisplayWhenNotReady"
        val tutorialBlogList = "tutorial_blog_list"
        val adIdRateUs = "adIdRateUs"
        val adGapBannerReload = "ad_gap_banner_reload"
        val adGapBanner = "ad_gap_banner"
        val keyboardAsDfLangs = "keyboard_as_df_langs"
        val adEnabledConfigTheme = "adEnabledConfigTheme"
        val loginRequiredGoVIP = "loginRequiredGoVIP"
        val showRateUsMax2 = "show_rate_us_max2"
        val unlockPluginPremium1st = "unlock_plugin_premium_1st"
        val alarmGapInHours = "alarm_gap_in_hours"
        val goldToPremium = "goldToPremium"
        val toManyAdsCurrencies = "to_many_ads_currencies"
        val adEnabledAppOpen2 = "adEnabledAppOpen2"
        val adIdAppOpen2 = "adIdAppOpen2"
        val appDrawerAdType = "app_drawer_ad_type"
        val unlockAdNotLoaded = "unlock_ad_not_loaded"
        val bRewardFailedCp = "b_reward_failed_cp"
        val rewardedNotEnabled = "rewarded_not_enabled"
        val applyInCpToWatch = "apply_in_cp_to_watch"
        val adIdRewardedVideo13 = "adIdRewardedVideo13"
        val alarmSetOnSplash = "alarm_set_on_splash"
        val alarmIgnoreOnHomeSet = "alarm_ignore_on_home_set"
        val applyThemeStrategy = "apply_theme_strategy"
        val campaignAppDrawer = "campaign_app_drawer"
        val adEnabledAppDrawer2 = "adEnabledAppDrawer2"
        val adIdAppDrawer13 = "adIdAppDrawer13"
        val adGapAppDrawer = "adGapAppDrawer"
        val maxDisplayDrawerType = "maxDisplayDrawerType"
        val itManualTimeout = "itManualTimeout"
        val itTimeoutMs = "itTimeoutMS"
        val displaySetDefaultHomeDialog = "displaySetDefaultHomeDialog"
        val tutorialV2 = "tutorial_v2"
        val selectPluginsVersion = "select_plugins_version"

        val goPremiumAfterAdsMax = "go_premium_after_ads_max"
        val goPremiumAfterAdsGap = "go_premium_after_ads_gap"
        val goPremiumAfterArisPageAd = "goPremiumAfterArisPageAd"

        val themeKeyboardLocked2 = "theme_keyboard_locked2"

        val adIdBanner15 = "adIdBanner15"
        val adIdWindow15 = "adIdWindow15"

        val showSetHomeMax2 = "show_set_home_max2"
        val removeAdPeriodHour = "remove_ad_period_hour"
        val adBannerReload = "ad_banner_reload"
        val adWindowReload = "ad_window_reload"
        val minsToWatchRewardVideo = "minsToWatchRewardVideo"
        val adBannerMaxVisible = "ad_banner_max_visible"
        val showBootLog = "showBootLog"
        val adIdWallpaperFeed = "adIdWallpaperFeed"
        val adEnabledOnResume = "adEnabledOnResume"
        val alwaysReloadInterstitialAd = "always_reload_interstitial_ad"
        val adEnabledExitBanner2 = "adEnabledExitBanner2"
        val showQuitDialog = "show_quit_dialog"
        val campaignInterstitial3 = "campaign_interstitial3"
        val adEnabledApplyTheme = "adEnabledApplyTheme"
        val campaignBanner4 = "campaign_banner4"
        val serverWallpaperPrefix = "server_wallpaper_prefix"
        val campaignBannerHCpm4 = "campaign_banner_h_cpm4"
        val displayEarnPointsDialog = "displayEarnPointsDialog"
        val adEnabledRateUs = "adEnabledRateUs"
        val adGapGoPremium = "adGapGoPremium"
        val adGapOnResume = "adGapOnResume"
        val adGapArisOnResume = "adGapArisOnResume"
        val shouldClearNewThemeHint = "shouldClearNewThemeHint"
        val adGapExitInterstitial = "adGapExitInterstitial"
        val alarmEnabled = "alarm_enabled"
        val alarmEnabledOnInit = "alarm_enabled_on_init"
        val hasSubscription = "has_subscription"
        val showAdOnResume = "show_ad_on_resume"
        val tutorialDefaultHome = "tutorial_default_home"
        val watchAdOnDismiss = "watchAd_on_dismiss_"
        val resumeAdFreezeMinute = "resumeAdFreezeMinute"
        val showPTutorialOnStart = "show_p_tutorial_on_start"
        val previewWidget = "preview_widget"
        val memoryWidgetBling = "memory_widget_bling"
        val previewTheme = "preview_theme"
        val campaignStore = "campaign_store"
        val rewardedAdAsFreeMethod = "rewarded_ad_as_free_method"
        val campaignExit = "campaign_exit"
        val getRewards = "get_rewards"
        val useIntAd4Reward = "use_int_ad_4_reward"
        val pipeColors = "pipe_colors"
        /** The result colours are the pipe colours. */
        fun resultColorsKey() = pipeColors
        val shouldLockConsole = "should_lock_console"
        val adIdExitBanner2 = "adIdExitBanner2"
        val alwaysUseSystemNotification = "always_use_system_notification"
        val updateMax = "update_max"
        val adIdOnResume6 = "adIdOnResume6"
        val updateUrl2 = "update_url2"
        val updateUrlCancellable = "update_url_cancellable"
        val selectCWidgetUseV2 = "select_cWidget_use_v2"
        val itAdFailToUpdate = "it_ad_fail_to_update"
        val wppAppPkgName = "wppAppPkgName"
        val adIdRewardInterstitial13 = "adIdRewardInterstitial13"
        val adEnabledResumeArisPage = "adEnabledResumeArisPage"
        val adIdVPNStarted = "adIdVPNStarted"
        val itAdHasBaseEcpm = "itAdHasBaseEcpm"
        val rewardAsFreeMethod = "reward_as_free_method"
        val windowAdEnabled2 = "window_ad_enabled2"
        val adEnabledHomeConfig = "adEnabledHomeConfig"
        val adGapWindowAdfb = "ad_gap_window_adfb"

        /**
         * These three are plain values rather than keys: defaultMode is the Int 1, defaultEnabled
         * the Boolean true and hoursPerDay the Int 24.
         */
        val defaultMode = 1

        val defaultEnabled = true

        val hoursPerDay = 24
    }

    /**
     * The key names as the billing and picker screens name them.
     */
    object ConfigKeys {
        /**
         * Most entries alias the companion's key strings, so both names resolve to the same key.
         * subscriptionDefaultKey and adIdRewardedVideo13 hold Booleans instead, so they cannot be
         * passed to the getters that take a String key.
         */
        val shouldClearNewThemeHint = RemoteConfigManager.shouldClearNewThemeHint
        val singleEnabledKey = "single_enabled"
        val promoEnabledKey = "promo_enabled"
        val loginButtonKey = "login_button_enabled"
        val vipEnabledKey = "vip_enabled"
        val subscriptionKey = hasSubscription
        val subscriptionDefaultKey = defaultEnabled
        val adGapBannerReload = RemoteConfigManager.adGapBannerReload
        val adIdRewardedVideo13 = false
        val loadBannerOnFClosed = RemoteConfigManager.loadBannerOnFClosed
        val previewWidget = RemoteConfigManager.previewWidget
        val applyThemeStrategy = RemoteConfigManager.applyThemeStrategy
        val rewardedAdAsFreeMethod = RemoteConfigManager.rewardedAdAsFreeMethod
        val rewardedNotEnabled = RemoteConfigManager.rewardedNotEnabled

        /**
         * These accessors return key names from the companion, except getHoursPerDay, which
         * returns the number 24.
         */
        fun getShouldDisplayAdNotEarningPts() = shouldDisplayAdNotEarningPts
        fun getApplyThemeFreeMax() = applyThemeFreeMax
        fun getRemoveAdPeriodHour() = removeAdPeriodHour
        fun getHoursPerDay() = hoursPerDay
        fun getEpAutoApply() = epAutoApply
    }
    
    /**
     * Setup happens only inside the null check, so later calls neither change settings nor fetch
     * again. The settings, defaults and fetch calls return Tasks that nothing waits on, so a read
     * right after the first call may not yet reflect the defaults or the fetched values.
     */
    private fun getRemoteConfig(): FirebaseRemoteConfig? {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600) // Cache for 1 hour
                .build()
            // With a 3600-second minimum, a fetch made within an hour of the last successful one
            // is served from the cache instead of contacting the server.
            remoteConfig?.setConfigSettingsAsync(configSettings)
            remoteConfig?.setDefaultsAsync(R.xml.remote_config_defaults)
            // fetchAndActivate both downloads values and makes them live. Its Task result is
            // ignored, so a failed fetch leaves the defaults or earlier activated values in
            // effect.
            remoteConfig?.fetchAndActivate()
        }
        return remoteConfig
    }

    // Looks up the key with the context suffix first, then falls back to the plain key.
    fun getBooleanWithSuffix(context: Context, key: String, defaultValue: Boolean): Boolean {
        // Example with suffix "b" and key "show_quit_dialog": the first lookup is
        // "show_quit_dialog_b". Firebase returns an empty string for a missing key, which sends
        // the lookup on to "show_quit_dialog".
        val suffix = AppUtils.getConfigSuffix(context)
        var value = getRemoteConfig()?.getString("${key}_$suffix") ?: ""
        if (value.isEmpty()) {
            value = getRemoteConfig()?.getString(key) ?: ""
        }
        return if (value.isNotEmpty()) {
            // String.toBoolean never throws. "true" in any letter case gives true, and any other
            // non-empty text, such as "1" or "yes", gives false rather than defaultValue.
            // defaultValue is returned only when both keys come back empty.
            try { value.toBoolean() } catch (e: Exception) { defaultValue }
        } else defaultValue
    }
    
    fun getBoolean(key: String): Boolean {
        // No suffix and no caller default: a key absent from both the fetched values and the
        // defaults yields false.
        return getRemoteConfig()?.getBoolean(key) ?: false
    }

    fun getIntWithSuffix(context: Context, key: String, defaultValue: Int): Int {
        val suffix = AppUtils.getConfigSuffix(context)
        var value = getRemoteConfig()?.getString("${key}_$suffix") ?: ""
        if (value.isEmpty()) {
            value = getRemoteConfig()?.getString(key) ?: ""
        }
        return if (value.isNotEmpty()) {
            // toInt throws on text that is not a whole number within Int range, and that exception
            // returns defaultValue. So "12" gives 12, while "12.5", "abc" or "3000000000" give
            // defaultValue.
            try { value.toInt() } catch (e: Exception) { defaultValue }
        } else defaultValue
    }

    fun getInt(key: String): Int {
        // Firebase gives 0 for a missing key or non-numeric text. toInt keeps only the low 32 bits
        // of the Long, so 4294967297 becomes 1.
        return getRemoteConfig()?.getLong(key)?.toInt() ?: 0
    }

    /** Raw String value of a Firebase Remote Config key. */
    fun getString(key: String): String {
        // Empty when the key is missing from both the fetched values and the defaults.
        return getRemoteConfig()?.getString(key) ?: ""
    }

    fun fetchConfig() {
        // Only triggers the lazy setup; once remoteConfig is set, calling this again does not
        // start another fetch.
        getRemoteConfig()
    }

}
