/*
 * Shows a dialog that offers to unlock content by watching a rewarded ad, buying premium or taking
 * a free apply, then reports one IConfigBridge.Status to the caller. showThen stores the callback
 * and calls showContent, which either goes straight to the free apply or inflates a layout chosen
 * by `from`, fills its views, binds the buttons and shows the dialog. The ad lifecycle overrides
 * and the button handlers keep updating the shared `status` field. When the dialog is released,
 * that final status decides whether the callback gets it as is, a free apply runs, a preloaded
 * interstitial is shown, or AD_NOT_DISPLAYED is reported.
 */
package com.ss.berris.store

import aris.hacker.launcher.ironman2.R
import android.app.Activity
import android.app.Dialog
import android.text.Html
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import billing.BillingProducts
import billing.EventLogger
import billing.PremiumDialog
import billing.WatchAdDialog
import com.ss.arison.plugins.PluginCatalog
import com.ss.arison.plugins.PluginSlots
import com.ss.berris.PremiumDialogListener
import com.ss.berris.home.Home
import com.ss.berris.ads.AdPlacements
import com.ss.berris.ads.AdPolicy
import com.ss.berris.tracking.AdTracker
import com.ss.common.WrapImageLoader
import com.ss.common.ads.AdFactory
import com.ss.common.ads.InterstitialAd
import com.ss.views.CodingTextView
import config.RemoteConfigManager
import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.utils.DisplayUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * `from` picks the layout and several behaviour branches, and `preview` is the image source shown
 * in the preview views and passed on to StoreRequest and PremiumDialog.
 */
open class EarnPointsDialog(activity: Activity, from: String, private val preview: String, cancelable: Boolean =  false, ad: InterstitialAd? = null): WatchAdDialog(activity, from, cancelable , indi.shinado.piping.pipes.R.style.MGDialog, false, ad) {
    private val configs = InternalConfigs(activity)

    private var interstitialAd: InterstitialAd? = null

    /**
     * Holds the latest outcome of the flow. It starts as NONE, and release routes on whatever
     * value it holds at that point.
     */
    protected var status: IConfigBridge.Status = IConfigBridge.Status.NONE

    /**
     * Makes sure the reward-not-finished hint is typed only once per dialog, however many times
     * the user skips the ad.
     */
    private var hintShown: Boolean = false

    private var adTracker: AdTracker = AdTracker(activity)

    /**
     * It returns false here, so the free-apply path in release and showContent is taken only by
     * subclasses that override it.
     */
    open fun isApplyAllowed(): Boolean = false

    override fun release() {
        super.release()
        log("on dismiss -> $status")
        val shouldDisplayAd = RemoteConfigManager().getBoolean(RemoteConfigManager.ConfigKeys.getShouldDisplayAdNotEarningPts())
        // The statuses listed below are passed through unchanged. Every other status (NONE,
        // LOADING, LOADED, WATCHED, REWARDED) falls into the else branch.
        when(status) {
            // these statuses end the flow without showing another ad
            IConfigBridge.Status.APPLIED,
            IConfigBridge.Status.PURCHASED,
            IConfigBridge.Status.FAILED,
            IConfigBridge.Status.CAMPAIGN_DISPLAYED,
            IConfigBridge.Status.AD_DISABLED-> {
                statusCallback(status)
            }
            else -> {
                log("try display ad: $status")
                // The free apply is checked first, so when it is allowed the remote flag is
                // ignored and no interstitial is shown.
                if (isApplyAllowed()) {
                    launchApplyForFree()
                } else if (shouldDisplayAd) {
                    displayInterstitialAd()
                } else {
                    statusCallback(IConfigBridge.Status.AD_NOT_DISPLAYED)
                }
            }
        }
    }

    private fun launchApplyForFree() {
        log("go apply4free")
        // Only an APPLIED result is reported as APPLIED. Any other result from the request is
        // collapsed into AD_NOT_DISPLAYED.
        StoreRequest(activity, from, preview).start(false) { desc ->
            log("apply4free -> $desc")
            if (desc == IConfigBridge.Status.APPLIED) {
                statusCallback(IConfigBridge.Status.APPLIED)
                // Records the display time under the same "apply_4_free" key that
                // isApply4FreeAvailable reads its count from.
                configs.updateCampaignLastDisplayTime("apply_4_free")
            } else {
                statusCallback(IConfigBridge.Status.AD_NOT_DISPLAYED)
            }
        }
    }

    private fun displayInterstitialAd() {
        // If the preload never finished, interstitialAd is null and displayAd is null too. When
        // the ad is shown, the callback waits for onClosed and then forwards the non-terminal
        // status.
        val displayAd = interstitialAd?.show(object : InterstitialAd.DisplayListener {
            override fun onClosed() {
                statusCallback.invoke(status)
            }

            override fun onShown(ad: InterstitialAd) {
            }

            override fun onClicked(ad: InterstitialAd) {
            }
        })
        log("displayAd: $displayAd")
        // A null result or any code other than the success code reports AD_NOT_DISPLAYED at once,
        // because onClosed will not fire in that case.
        if (displayAd == null || displayAd != InterstitialAd.showSuccessCode()) {
            statusCallback(IConfigBridge.Status.AD_NOT_DISPLAYED)
        }
    }

    /**
     * The default is a no-op, so a release before showThen reports nothing. showThen replaces it.
     */
    private var statusCallback: (IConfigBridge.Status) -> Unit = {}
    fun getPreview(): String = preview

    /**
     * The button is enabled and rewired only after the typing animation ends. The new listener
     * replaces the reward-flow listener from bindEarnPointsButtons, so a press now means APPLIED.
     */
    fun setButtonText(textRes: Int = R.string.apply) {
        findViewById<CodingTextView>(R.id.button_ctv)?.typeText(hostActivity.getString(textRes), CodingTextView.Speed.normal()
        ) {
            findViewById<View>(R.id.btn_earn_points)?.isEnabled = true
            findViewById<View>(R.id.btn_earn_points)?.setOnClickListener {
                status = IConfigBridge.Status.APPLIED
                dismissDialog()
            }
        }
    }

    fun showThen(then: (IConfigBridge.Status) -> Unit) {
        statusCallback = then

        showContent()
    }

    /**
     * An id of -1 is replaced by the slot's default id from resources. Slot 1 uses
     * slot1_default_id and any other slot uses slot2_default_id.
     */
    private fun resolveSlotId(slot: Int, id: Int) = if (id == -1) {
        hostActivity.resources.getInteger(
            if (slot == 1) R.integer.slot1_default_id else R.integer.slot2_default_id
        )
    } else id

    /**
     * interstitialAd is assigned only in onLoaded. Until the load finishes, displayInterstitialAd
     * sees null, and if AdFactory returns null nothing is loaded at all.
     */
    private fun preloadInterstitialAd() {
        val placement = AdPlacements.getInterstitialPlacement()
        val id = AdPlacements.getAdUnitId(hostActivity, placement)

        AdFactory.createInterstitial()?.let { interstitial ->
            interstitial.setup(activity, id)
            adTracker.trackLoad(placement)
            log("loading ad....${placement}, ${id}")

            interstitial.load(object : InterstitialAd.LoadListener {
                override fun onError(msg: String) {
                    log("ad error: $msg")
                    adTracker.trackError(placement, msg)
                }

                override fun onLoaded(ad: InterstitialAd) {
                    log("ad loaded")
                    adTracker.trackLoaded(placement)
                    interstitialAd = interstitial
                }

            })
        }
    }

    fun bindEarnPointsButtons() {
        findViewById<View>(R.id.btn_earn_points)?.setOnClickListener {
            startRewardFlow()
        }

        findViewById<View>(R.id.btn_go_premium)?.setOnClickListener {
            // Only single or VIP purchases close the dialog. Any other purchase result leaves it
            // open with the status unchanged.
            PremiumDialog.showPremiumWithUrl(activity, from, getPreview()) { type ->
                if (type == PremiumDialogListener.PurchaseStatus.PURCHASED_SINGLE
                    || type == PremiumDialogListener.PurchaseStatus.PURCHASED_VIP
                ) {
                    status = IConfigBridge.Status.PURCHASED
                    dismissDialog()
                }
            }
        }
    }

    override fun onRewardedAdLoaded() {
        super.onRewardedAdLoaded()
        status = IConfigBridge.Status.LOADED
        // The interstitial is preloaded as a fallback only when isAdAvailable is false and
        // AdPolicy allows loading for the interstitial placement.
        if (!isAdAvailable && AdPolicy.shouldLoad(premiumManager, AdPlacements.getInterstitialPlacement())) {
            log("load interstitial ad")
            preloadInterstitialAd()
        }
    }

    private fun isApply4FreeAvailable(): Boolean {
        val displayAdTimes = configs.getCampaignDisplayTimes("apply_4_free")
        val remoteConfigManager = RemoteConfigManager()
        val max = remoteConfigManager.getIntWithSuffix(hostActivity,
            RemoteConfigManager.ConfigKeys.getApplyThemeFreeMax(), 2)
        // Returns true once the count reaches the remote maximum, which defaults to 2. For
        // example, a count of 2 with a max of 2 gives true, and a count of 1 gives false.
        return displayAdTimes >= max
    }

    open fun showContent() {
        EventLogger.logEvent(activity, "f_${this.from}_show")
        log("doShow")

        if (isApplyAllowed() && isApply4FreeAvailable()) {
            launchApplyForFree()
            return
        }

        // Several previews share one layout, and any unlisted `from` value falls back to the
        // themes layout.
        val layoutId = when(from) {
            "previewPlugin" -> R.layout.dialog_earn_point_4_limited_time_offer
            "previewTheme" -> R.layout.dialog_earn_point_4_limited_time_offer
            "previewWidget" -> R.layout.dialog_earn_point_4_limited_time_offer
            "unlock" -> R.layout.dialog_earn_point_to_unlock
            "widget" -> R.layout.dialog_earn_point_4_widgets
            "keyboard" -> R.layout.dialog_earn_point_4_keyboard
            "applyKeyboard" -> R.layout.dialog_loading_rewarded_ads
            "plugin1", "plugin2" -> R.layout.dialog_earn_point_4_plugins_v3
            "removeAd" -> R.layout.dialog_remove_ad_by_ad
            "unlock1", "unlock2" -> R.layout.dialog_earn_point_4_the_other_plugin
            else -> R.layout.dialog_earn_point_4_themes
        }
        setContentLayout(layoutId)

        findViewById<TextView>(R.id.offer_time)?.let {
            // The offer window is always shown as yesterday 09:00 to tomorrow 09:00 in local date
            // format. For example, a show on 05-10 displays 05-09 09:00 and 05-11 09:00, so the
            // window moves with every show.
            val format = SimpleDateFormat("MM-dd", Locale.getDefault())

            val offerStart = format.format(Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000L)) + " 09:00"
            val offerEnd = format.format(Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000L)) + " 09:00"
            it.text = hostActivity.getString(R.string.offer_time, offerStart, offerEnd)
        }

        // This path needs the host activity to be Home and the layout to contain themeRv. Picking
        // a theme sets AD_DISABLED, which release passes straight to the callback.
        if ("unlock" == from) {
            findViewById<View>(R.id.themes)?.visibility = View.VISIBLE
            (activity as Home).displayThemes(from, findViewById<View>(R.id.themeRv)!!) {
                status = IConfigBridge.Status.AD_DISABLED
                dismissDialog()
            }
        }

        if ("removeAd" == from) {
            findViewById<TextView>(R.id.watch_ad_tv)?.setText( Html.fromHtml(
                hostActivity.resources.getString(
                    R.string.remove_ads_by_watching_ads,
                    RemoteConfigManager().getIntWithSuffix(hostActivity, RemoteConfigManager.ConfigKeys.getRemoveAdPeriodHour(), RemoteConfigManager.ConfigKeys.getHoursPerDay())
                )
            ))
        }

        val imageView = findViewById<ImageView>(R.id.preview)
        if (imageView != null && preview.isNotEmpty()) {
            WrapImageLoader.getInstance().displayImage(preview, imageView)
            // The preview starts 100dp to the left and slides into place over 300ms while its
            // alpha animates to 1.
            imageView.translationX = DisplayUtil.dip2px(hostActivity, -100f)
            imageView.animate().alpha(1f).translationX(0f).setDuration(300).setInterpolator(
                DecelerateInterpolator()
            ).start()
        }

        if (from == "unlock") {
            findViewById<TextView>(R.id.hint_tv)?.let {
                it.text = Html.fromHtml(hostActivity.getString(R.string.unlock_widget_watching_ad, BillingProducts.promoSku))
            }
        }

        if (arrayOf("plugin1", "plugin2", "unlock1", "unlock2").contains(from)) {
            val pluginSlots = PluginSlots(activity)
            var slot = 1
            val currentIcon: ImageView
            val previewIcon: ImageView
            val previewOffsetDp: Float
            // For plugin1 or unlock1, the preview goes in the left icon and slides in from the
            // left, while the right icon shows slot 2's current plugin. Otherwise slot 1's current
            // plugin is on the left and the preview slides in from the right.
            if ("plugin1" == from || "unlock1" == from) {
                previewIcon = findViewById(R.id.plugin1)!!
                currentIcon = findViewById(R.id.plugin2)!!
                previewOffsetDp = -100f
                slot = 2
            } else {
                currentIcon = findViewById(R.id.plugin1)!!
                previewIcon = findViewById(R.id.plugin2)!!
                previewOffsetDp = 100f
            }

            val id = pluginSlots.getSlotPluginId(slot)
            currentIcon.setImageResource(
                PluginCatalog.getIconRes(resolveSlotId(slot, id))
            )

            WrapImageLoader.getInstance().displayImage(preview, previewIcon)

            previewIcon.translationX = DisplayUtil.dip2px(hostActivity, previewOffsetDp)
            previewIcon.animate().alpha(1f).translationX(0f).setDuration(300).setInterpolator(
                DecelerateInterpolator()
            ).start()
        }

        // The buttons are bound before showDialog, so the first click already starts the reward
        // flow.
        bindEarnPointsButtons()

        showDialog()

        // applyKeyboard has no earn button step, so the rewarded video starts loading as soon as
        // the dialog appears.
        if (from == "applyKeyboard") {
            loadRewardVideo()
        }


    }

    fun self(): EarnPointsDialog = this

    override fun loadRewardVideo() {
        // The status is set before calling super, so a failure reported during the super call
        // still overwrites it with FAILED.
        status = IConfigBridge.Status.LOADING
        super.loadRewardVideo()
    }

    override fun onAdLoadFailed() {
        // FAILED is a terminal status in release, so no interstitial or free apply follows a load
        // failure.
        status = IConfigBridge.Status.FAILED
        super.onAdLoadFailed()
    }

    override fun onCampaignDisplayed() {
        status = IConfigBridge.Status.CAMPAIGN_DISPLAYED
        super.onCampaignDisplayed()
    }

    override fun onNotRewarded() {
        super.onNotRewarded()
        // WATCHED is not terminal. For applyKeyboard, the dismissal therefore goes through
        // release's fallback branch instead of reporting success.
        status = IConfigBridge.Status.WATCHED
        if (from == "applyKeyboard") {
            dismissDialog()
        } else {
            if (!hintShown) {
                hintShown = true
                findViewById<CodingTextView>(R.id.hint_ctv)?.typeText(hostActivity.getString(R.string.reward_not_finish), CodingTextView.Speed.normal()
                ) {

                }
            }
        }
    }

    override fun onRewardGranted() {
        // In the manual-apply path the status stays REWARDED until the button is pressed. A
        // dismissal before that press leads release into its fallback branch.
        status = IConfigBridge.Status.REWARDED
        if (from == "applyKeyboard") {
            status = IConfigBridge.Status.APPLIED
            dismissDialog()
        }  else if (from == "removeAd") {
            // The confirmation shows the remove-ad period in hours from remote config, with
            // hours-per-day as the default. It is a separate dialog, so it stays up after this one
            // is dismissed.
            Dialog(hostActivity, indi.shinado.piping.pipes.R.style.MGDialog).let { dialog ->
                dialog.setContentView(R.layout.dialog_ads_removed_by_ads)
                dialog.show()
                dialog.findViewById<TextView>(R.id.console_ad_removed_tv).text = Html.fromHtml(hostActivity.getString(
                    R.string.msg_console_ad_removed,
                    RemoteConfigManager().getIntWithSuffix(hostActivity, RemoteConfigManager.ConfigKeys.getRemoveAdPeriodHour(), RemoteConfigManager.ConfigKeys.getHoursPerDay())
                ))
                dialog.findViewById<View>(R.id.btn_ok).setOnClickListener(DismissClickListener(dialog))
            }
            status = IConfigBridge.Status.APPLIED
            dismissDialog()
        } else {
            // When the remote auto-apply flag is set, the reward applies straight away without the
            // button step.
            if (RemoteConfigManager().getBoolean(RemoteConfigManager.ConfigKeys.getEpAutoApply())) {
                status = IConfigBridge.Status.APPLIED
                dismissDialog()
            } else {
                // The button is disabled so the reward flow cannot restart. setButtonText enables
                // it again with the apply listener once the text has finished typing.
                findViewById<View>(R.id.btn_earn_points)?.isEnabled = false
                val hintView = findViewById<CodingTextView>(R.id.hint_ctv)
                if (hintView != null) {
                    hintView.typeText(hostActivity.getString(R.string.ready_to_apply),
                        CodingTextView.Speed.normal()
                    ) {
                        setButtonText()
                    }
                } else {
                    setButtonText()
                }
            }
        }
    }

    /**
     * Closes only the dialog it was built with and is used for the remove-ad confirmation's OK
     * button.
     */
    private class DismissClickListener(private val dialog: Dialog): View.OnClickListener {
        override fun onClick(v: View?) =
            dialog.dismiss()
    }
}
