/*
 * Adds ads, purchases and the premium campaign to the home activity on top of BaseHome. displayAd
 * shows the AdManager's interstitial unless the user is premium, and reports an AdStatus. onResume
 * shows one unless the user is returning from settings or a purchase. purchase and its two aliases
 * set the purchase flag before checkPremium runs. onCreate builds the CampaignHelper, and
 * onThemeCreated runs onTargetCreated before the subclass's start.
 */
package com.ss.berris.ads

import android.content.Intent
import android.os.Bundle
import com.ryg.dynamicload.DLPlugin
import com.ss.arison.model.ThemeAppliedEvent
import com.ss.berris.PremiumDialogListener
import com.ss.berris.analytics.Analytics
import com.ss.berris.home.BaseHome
import com.ss.berris.home.HomeLaunch
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.impl.HomePresenter
import com.ss.berris.market.CampaignHelper
import config.RemoteConfigManager
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.Subscribe
import remoteconfig.RemoteConfig

/**
 * The home's ad, purchase and campaign services, shared by the config and tutorial flows.
 */
abstract class AdsHome : BaseHome() {

    enum class AdStatus { SUCCEED, NOT_DISPLAYED, PREMIUM }

    private var homePresenter: HomePresenter? = null
    private val adManager = AdManager(this)
    /**
     * Built on first use, after the activity is attached, since it is made from this.
     */
    private val configStore by lazy { AppConfigStore(this) }
    private val remoteConfig = RemoteConfig()
    private var campaignHelper: CampaignHelper? = null

    /**
     * Takes the result of each show call and is cleared by onAdClosed.
     */
    private var adShowing = false
    /**
     * Only setInPurchaseFlow changes it; while it is true, onResume shows no ad.
     */
    private var inPurchaseFlow = false
    /**
     * Cleared at the end of every onResume, so it skips one resume's ad only.
     */
    private var leavingForSettings = false

    abstract fun start()

    abstract fun hasPurchased(): Boolean

    fun setHomePresenter(presenter: HomePresenter) {
        homePresenter = presenter
    }

    fun getLogTag(): String = "Home"

    fun getActiveDlPlugin(): DLPlugin? = remotePlugin

    fun currentPlugin(): DLPlugin? = remotePlugin

    fun getTargetPackage(): String? = thisPkg

    fun getAdManager(): AdManager = adManager

    fun getAdsHelper(): AdsHelper = adManager

    fun getRemoteConfig(): RemoteConfig = remoteConfig

    fun getAppConfigs(): AppConfigStore = configStore

    @JvmName("internalConfigsOf")
    fun getInternalConfigs(): InternalConfigs = internalConfigs

    fun getCampaignHelperOrNull(): CampaignHelper? = campaignHelper

    fun isPremiumUser(): Boolean = isPremium()

    fun isAdShowing(): Boolean = adShowing

    /**
     * Premium users see no ad. Otherwise the loaded ad shows and then tells SUCCEED once closed.
     */
    fun displayAd(placement: Int, then: (AdStatus) -> Unit = {}) {
        // Premium is checked first, so a premium user never reaches AdManager or the log.
        if (isPremiumUser()) {
            then(AdStatus.PREMIUM)
            return
        }
        logMessage("display ad at $placement")
        // show is false when no ad is loaded, the home is not resumed, or the show code is not
        // success; then gets NOT_DISPLAYED in that case.
        adShowing = adManager.show {
            // onAdClosed runs before then, so isAdShowing is already false inside the callback.
            onAdClosed()
            then(AdStatus.SUCCEED)
        }
        if (!adShowing) then(AdStatus.NOT_DISPLAYED)
    }

    fun showAdThen(placement: Int, then: () -> Unit) {
        // The AdStatus is dropped; then runs whether the ad showed, was skipped or the user is
        // premium.
        displayAd(placement) { then() }
    }

    open fun onAdClosed() {
        adShowing = false
    }

    /** After an ad, the premium offer shows at most go_premium_after_ads_max times. */
    fun showGoPremiumAfterAds() {
        // The count comes from InternalConfigs and the cap from preferences; with a cap of 2 the
        // offer opens only while the count is 0 or 1.
        val key = "go_premium_after_ads"
        if (getInternalConfigs().getCampaignDisplayTimes(key) < preferences.getInt(RemoteConfigManager.goPremiumAfterAdsMax)) {
            // Recorded before the offer opens, whatever its outcome.
            getInternalConfigs().updateCampaignLastDisplayTime(key)
            checkPremium(false, "afterAds") {}
        }
    }

    fun purchase(flag: Boolean, from: String, then: (PremiumDialogListener.PurchaseStatus) -> Unit) {
        // Set before the offer opens, so the onResume that follows the purchase screen shows no
        // ad.
        setInPurchaseFlow(true)
        checkPremium(flag, from, then)
    }

    fun checkPurchase(flag: Boolean, from: String, then: (PremiumDialogListener.PurchaseStatus) -> Unit) =
            purchase(flag, from, then)

    fun showPremiumDialog(flag: Boolean, from: String, then: (PremiumDialogListener.PurchaseStatus) -> Unit) =
            purchase(flag, from, then)

    fun setInPurchaseFlow(inFlow: Boolean) {
        inPurchaseFlow = inFlow
    }

    fun setLeavingForSettings(leaving: Boolean) {
        leavingForSettings = leaving
    }

    /**
     * Opens the system wallpaper pickers in a chooser; no result is read here.
     */
    fun selectWallpaper() {
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SET_WALLPAPER), null))
    }

    open fun onWallpaperColorChanged(color: Int) {
        // Stored as the colour's decimal text under this package: opaque black, -16777216, is
        // stored as "-16777216".
        configStore.setWallpaper(packageName, color.toString())
    }

    open fun resetWallpaperColor() {
        configStore.setWallpaper(packageName, "")
    }

    open fun onTargetCreated() {}

    /** A theme applied by a method other than purchase may be followed by an ad. */
    @Subscribe
    fun onThemeApplied(event: ThemeAppliedEvent) {
        Analytics.logEvent(this, "ThemeApplied", event.method)
        // Themes applied by purchase never get an ad; any other method also needs the remote flag
        // on.
        if (event.method != "purchase" && preferences.getBoolean(RemoteConfigManager.adEnabledApplyTheme)) {
            displayAd(AdPlacements.THEMES)
        }
    }

    /**
     * Relaunches the home; extraValues carries the second argument for the tutorial.
     */
    fun launchApp(action: Int = 0, preview: String? = null, method: String? = null) {
        // Written into this activity's intent before restartWith runs.
        intent.putExtra("extraValues", preview)
        restartWith(action, preview, method)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Marked before super.onCreate, so the launch is recorded before BaseHome sets up.
        HomeLaunch.onCreated()
        super.onCreate(savedInstanceState)
        // Null until here, so getCampaignHelperOrNull returns null before onCreate.
        campaignHelper = CampaignHelper(this, configStore, billingManager)
    }

    override fun onThemeCreated() {
        // onTargetCreated runs first, so subclass setup in it is in place when start runs.
        onTargetCreated()
        start()
    }

    /** Coming back from settings or a purchase shows no ad; otherwise the remote flag decides. */
    override fun onResume() {
        super.onResume()
        // Coming back from settings, leavingForSettings is true and no ad shows; the flag is then
        // reset below, so the next resume depends only on the purchase flag and the remote flag.
        if (!leavingForSettings && !inPurchaseFlow && preferences.getBoolean(RemoteConfigManager.adEnabledOnResume)) {
            displayAd(AdPlacements.GENERAL)
        }
        leavingForSettings = false
    }

    override fun onDestroy() {
        // Marked before super.onDestroy, the same order as in onCreate.
        HomeLaunch.onDestroyed()
        super.onDestroy()
    }
}
