/*
 * Decides what happens when a theme is tapped and, where needed, takes the user through payment,
 * an ad or a store unlock before applying it. Region-restricted users are sent to the theme's
 * store listing, and free themes go straight to the callback. Consume mode applies the theme
 * directly. Otherwise the user gets a premium dialog, a rewarded-ad or store unlock flow, or a
 * temporary preview. The purchase and unlock paths end in applyFreeTheme, which applies the theme
 * JSON and reports true. The preview path stores the current theme in InternalConfigs first, so it
 * can be restored if the user neither buys nor earns the theme.
 */
package com.ss.berris.themes

import android.app.Activity
import billing.BillingBase
import billing.PremiumDialog
import com.ss.berris.PremiumDialogListener.PurchaseStatus
import com.ss.berris.PremiumDialogListener.PurchaseStatus.EARN_POINTS
import com.ss.berris.PremiumDialogListener.PurchaseStatus.PURCHASED_SINGLE
import com.ss.berris.PremiumDialogListener.PurchaseStatus.PURCHASED_VIP
import com.ss.berris.configs.ThemeApplier
import com.ss.berris.configs.ThemeConfigReader
import com.ss.berris.home.Home
import com.ss.berris.home.UpdateHelper
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.impl.AppUtils
import com.ss.berris.store.EarnPointsDialog
import com.ss.berris.store.StoreAnalytics
import com.ss.berris.store.StoreRequest
import com.ss.common.Logger
import config.RemoteConfigManager
import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.utils.WebsiteUtil

/**
 * When consumeMode is true, any theme that is not free is applied with the "purchase" label and no
 * payment or ad check.
 */
class ThemeActions(val activity: Activity, private val consumeMode: Boolean) {


    companion object {
        const val TAG = "ConsumeThemeHelper"
    }

    val configs = InternalConfigs(activity)
    val settings =  RemoteConfigManager()
    /**
     * Holds the same object as activity, and the two are used interchangeably.
     */
    val homeActivity = activity

    /**
     * The default fallback runs the ad or unlock flow only if the user is still not premium after
     * the dialog and singlePurchase is false. Both calls in this class pass false and keep that
     * default.
     */
    private fun purchaseThenApply(theme2: Theme2, from: String, singlePurchase: Boolean, callback: (Boolean) -> Unit, ifNotPurchased : () -> Unit = {
        if (!AppUtils.isPremium()) {
            //so app must be not premium and the premium dialog showed up
            if (!singlePurchase)
                applyOrWatchAdFlow(theme2, from, callback)
        }
    }){

        PremiumDialog.showPremiumWithUrl(activity, "applyTheme", theme2.getPreview()) {

            // EARN_POINTS is treated like a payment here, so the theme is applied with the
            // "purchase" label.
            if (it == PURCHASED_SINGLE || it == PURCHASED_VIP || it == EARN_POINTS) {
                StoreAnalytics.logEvent(homeActivity, from, "apply3")
                applyFreeTheme(theme2, "purchase", callback)
            } else {
                ifNotPurchased()
            }
        }
    }

    private fun applyOrWatchAdFlow(theme2: Theme2, from: String, callback: (Boolean) -> Unit) {
        // If remote config turns rewarded ads off, the ad is skipped and the theme is unlocked
        // through the store request.
        if (settings.getBoolean(RemoteConfigManager.rewardedNotEnabled)) {
            StoreAnalytics.logEvent(homeActivity, from, "applyFree0")
            unlockAndApply(theme2, from, callback)
        } else {
            StoreAnalytics.logEvent(homeActivity, from, "watchAd")
            EarnPointsDialog(activity, "themes", theme2.sku).showThen {
                logDebug("ep -> $it")
                // Only APPLIED or PURCHASED apply the theme. FAILED only logs and may offer an
                // update, and any other status leaves the callback uncalled.
                if (it == IConfigBridge.Status.APPLIED || it == IConfigBridge.Status.PURCHASED) {
                    StoreAnalytics.logEvent(homeActivity, from, "apply2")
                    applyFreeTheme(
                            theme2, if (it == IConfigBridge.Status.PURCHASED) "purchase" else "free",
                            callback
                    )
                } else if (it == IConfigBridge.Status.FAILED) {
                    StoreAnalytics.logEvent(homeActivity, from, "failed")
                    if (settings.getBoolean(RemoteConfigManager.itAdFailToUpdate))
                        UpdateHelper(homeActivity).showUpdateDialog("update3")
                }
            }
        }
    }

    private fun unlockAndApply(theme2: Theme2, from: String, callback: (Boolean) -> Unit) {
        // The theme is applied only when the store reports APPLIED.
        StoreRequest(activity, "themes", theme2.sku).launchStore {
            if (it == IConfigBridge.Status.APPLIED) {
                StoreAnalytics.logEvent(homeActivity, from, "apply1")
                applyFreeTheme(theme2, "free", callback)
            }
        }
    }

    private fun applyFreeTheme(theme2: Theme2, from: String, callback: (Boolean) -> Unit) {

        // The from label ("free" or "purchase") is passed through to ThemeManager, and the
        // callback always gets true.
        ThemeManager.applyThemeJson(homeActivity, theme2, from)
        callback.invoke(true)
    }


    /**
     * The click flow of a theme tapped in a list: onThemeClick leaves a free theme to the list,
     * so it is applied here.
     */
    fun onListedThemeClick(bb: BillingBase?, theme: Theme2, from: String, then: (Boolean) -> Unit) {
        val free = ThemeManager.isFreeTheme(homeActivity, theme)
        // Freeness is checked once, before the click flow. For a free theme, onThemeClick reports
        // true without applying, so it is applied here with the "free" label. Any other result is
        // passed through unchanged.
        onThemeClick(bb, theme, from, false) { if (free) applyFreeTheme(theme, "free", then) else then(it) }
    }

    fun onThemeClick(
            bb: BillingBase?,
            theme: Theme2,
            from: String,
            isPurchase: Boolean,
            then: (Boolean) -> Unit
    ) {
        // Region-restricted users get an extra event that carries the theme id, for example "c_42"
        // for id 42.
        if (AppUtils.isRegionRestricted())
            StoreAnalytics.logThemeEvent(homeActivity, from, "c_${theme.id}")
        StoreAnalytics.logEvent(homeActivity, from, "click")

        ThemeApplier.logApplied(activity, "click")

        // The Play listing for the theme's package is opened instead of applying anything, and the
        // callback still gets true.
        if (AppUtils.isRegionRestricted()) {
            WebsiteUtil.start(homeActivity, "https://play.google.com/store/apps/details?id=${theme.packageName}")
            then.invoke(true)
            return
        }

        // Free themes are only reported as true. Applying them is left to the caller, as
        // onListedThemeClick does.
        if (ThemeManager.isFreeTheme(homeActivity, theme)) {
            StoreAnalytics.logEvent(homeActivity, from, "free")
            then.invoke(true)

            return
        }

        if (!consumeMode) {
            // Premium users, or users whose ads keep failing, go straight to the premium dialog.
            // For premium users the default fallback then does nothing if they dismiss it.
            if (AppUtils.isPremium() || configs.hasAdBeenFailing()) {
                logDebug("had been failing")
                StoreAnalytics.logEvent(homeActivity, from, "goPremium0")
                purchaseThenApply(theme, from, false, then)
            }
            else if (settings.getBoolean(RemoteConfigManager.previewTheme) && activity is Home) {
                then.invoke(false)
                previewTheme(bb, theme)
            } else {
                StoreAnalytics.logEvent(homeActivity, from, "goPremium1")
                purchaseThenApply(theme, from, false, then)
            }

        } else {
            // Consume mode skips every check and applies the theme as a purchase.
            logDebug("consume6")
            StoreAnalytics.logEvent(homeActivity, from, "apply0")
            applyFreeTheme(theme, "purchase", then)
        }
    }

    private fun previewTheme(bb: BillingBase?, theme2: Theme2) {
        val originalTheme =  ThemeConfigReader(activity, false, 1).readTheme(AppConfigStore(homeActivity).getCurrentThemeName())
        logDebug("original: $originalTheme")
        //save original
        configs.currentTheme = originalTheme
        ThemeApplier.applyTheme(activity, theme2.config, theme2.sku, theme2.id, "preview")

        // With a BillingBase the dialog is built directly and its dismiss callback supplies the
        // status. Otherwise the static helper shows the dialog.
        if (bb != null) {
            val dialog = PremiumDialog(activity, bb, "previewTheme")
            dialog.setDismissCallbackFor{
                showPreviewDialog(theme2,  it)
            }
            dialog.show()
        } else
            PremiumDialog.showPremium(activity, "previewTheme") { status: PurchaseStatus ->
                showPreviewDialog(theme2, status)
            }
    }

    //we are here means we have previewed the item
    private fun showPreviewDialog(theme2: Theme2, status: PurchaseStatus) {
        // Only a single or VIP purchase keeps the theme. EARN_POINTS, unlike in purchaseThenApply,
        // falls through to the ad flow.
        if (status == PURCHASED_SINGLE || status == PURCHASED_VIP) {
            ThemeApplier.applyTheme(homeActivity, theme2.config, theme2.sku, theme2.id, "purchase")
        } else {
            (activity as Home).watchAdToUnlock("previewTheme", "", false) {
                // APPLIED or REWARDED keep the previewed theme with the "watch" label. Any other
                // status re-applies the saved theme with an empty sku and id 0.
                if (it == IConfigBridge.Status.APPLIED || it == IConfigBridge.Status.REWARDED) {
                    ThemeApplier.applyTheme(homeActivity, theme2.config, theme2.sku, theme2.id, "watch")
                } else {
                    //restore to current
                    val currentTheme = configs.currentTheme
                    ThemeApplier.applyTheme(activity, currentTheme, "", 0, 
                            "original")
                }

            }

        }
    }

    private fun logDebug(s: String) {
        Logger.d(TAG, s)
    }
}
