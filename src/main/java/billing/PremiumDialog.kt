/*
 * Shows the paywall dialog that sells a single unlock, a monthly subscription or a VIP upgrade,
 * and carries a purchase from the tap through to recording it remotely. The constructor reads
 * remote flags and the stored promotion end time, builds the views for the given source, and
 * queries product details so that price labels fill in when the answers arrive. The buy button
 * picks a product code from the selected card and the promotion state, and may first send the user
 * to the login screen. The purchase outcome is written to the purchase record, and a VIP purchase
 * is also written to the user's record with retries. The latest status is kept in purchaseResult
 * and handed to the dismiss callback when the window closes. EventBus registration in show() and
 * unregistration on dismiss bound the window in which login events can resume a pending action.
 */
package billing

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView

import aris.hacker.launcher.ironman2.R

import app.flavor.FlavorUtils

import billing.BillingProducts.Companion.inAppType as INAPP
import billing.BillingProducts.Companion.singleSku as SINGLE_SKU
import billing.BillingProducts.Companion.vipSku as SKU
import billing.BillingProducts.Companion.vipDiscountSku as SKU_DISCOUNT
import billing.BillingProducts.Companion.vipOriginalSku as SKU_SUBSCRIPTION
import billing.BillingProducts.Companion.subsType as SUBS
import billing.BillingProducts.Companion.monthlySubSku as SUBS_SUBSCRIPTION

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ss.berris.PremiumDialogListener
import com.ss.berris.accounts.LoginActivity
import com.ss.berris.analytics.Analytics
import com.ss.berris.dialogs.ProgressDialogs
import com.ss.berris.event.PurchaseEvent
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.impl.AppUtils
import com.ss.berris.saas.LeanCloudObject
import com.ss.common.Logger

import config.RemoteConfigManager

import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.bill.IBillManager
import indi.shinado.piping.bill.PurchaseHistoryCallback
import indi.shinado.piping.bill.PurchaseItem
import indi.shinado.piping.bill.PurchaseItemCallback
import indi.shinado.piping.bill.SkuItem
import indi.shinado.piping.bill.SkusQueryCallback
import indi.shinado.piping.saas.ISucceedCallback

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import util.PurchaseUtils

import java.util.HashMap

/**
 * The optional purchaseCallback hears about completed, cancelled and failed purchases, and if it
 * also implements PremiumCancelCallback it hears about the cancel button. Most of these
 * notifications go through handler.post, so they arrive after the current step has finished.
 */
class PremiumDialog(
    private val activity: Activity,
    private val billingManager: IBillManager,
    private val source: String,
    private val purchaseCallback: PurchaseItemCallback? = null
) {

    private val context = activity
    /**
     * Handler() with no arguments binds to the looper of the constructing thread, so the dialog
     * has to be built on a thread with a looper, which is normally the main thread.
     */
    private val handler = Handler()

    /**
     * The latest outcome. Purchase, login and retry paths overwrite it, and the dismiss listener
     * reports whatever value it holds when the window closes.
     */
    private var purchaseResult = PremiumDialogListener.PurchaseStatus.NONE
    /**
     * Defaults to doing nothing; setDismissCallbackFor replaces it.
     */
    private var dismissCallback: (PremiumDialogListener.PurchaseStatus) -> Unit = {}

    private val premiumPreferences = AppConfigStore(activity)
    /**
     * Keyed by product id and filled by both detail queries. showPromotionDialog reads the
     * subscription and discount entries from it later.
     */
    private val skuItems = HashMap<String, SkuItem>()

    /**
     * The remote flags are read once, when the object is built, so later changes to the config do
     * not reach a dialog that is already open.
     */
    private val pm = RemoteConfigManager()
    private val singleEnabled = pm.getBoolean(RemoteConfigManager.ConfigKeys.singleEnabledKey)
    private val promoEnabled = pm.getBoolean(RemoteConfigManager.ConfigKeys.promoEnabledKey)
    private val loginButtonEnabled = pm.getBoolean(RemoteConfigManager.ConfigKeys.loginButtonKey)
    private val vip = pm.getBoolean(RemoteConfigManager.ConfigKeys.vipEnabledKey)
    private val hasSubs = pm.getBooleanWithSuffix(
        activity, RemoteConfigManager.ConfigKeys.subscriptionKey,
        RemoteConfigManager.ConfigKeys.subscriptionDefaultKey
    )

    /**
     * When true, the single card cannot be selected and is shown as disabled. setupViews clears it
     * whenever subscriptions are offered.
     */
    private var lockedOnly = false
    /**
     * Set only for the "discount" and "freePremium" sources. It makes the VIP card show the
     * discounted price and hides the regular VIP price.
     */
    private var promotion = false

    /**
     * In milliseconds since the epoch. isCooldownOver and the countdown compare it with the
     * current time.
     */
    private var promoEndTime: Long = 0
    /**
     * 0 means the single or subscription card and 1 means the VIP card. It starts at 0 so that the
     * first updateTabSelection(1) call goes through.
     */
    private var selectedIndex = 0
    private val dialog: Dialog
    /**
     * grantVip gives up when a failing call was made with a retry count of at least this value.
     */
    private val maxRetry: Int = 5

    /**
     * Loaded from UserManager in setupViews and replaced by onUserLoggedIn. It decides whether a
     * login is needed and which user id goes into the records.
     */
    private var user: UserInfo? = null
    /**
     * Set by startLogin and run by onUserLoggedIn. It is not cleared after it runs, so each later
     * login event runs the same action again.
     */
    private var pendingLoginAction: (() -> Unit) = ::noop

    init {
        // The two preview sources get a bottom sheet and every other source gets a plain dialog.
        // setupViews also hides the banner and login button for those two sources.
        dialog = if (source == "previewWidget" || source == "previewTheme") {
            BottomSheetDialog(activity, indi.shinado.piping.pipes.R.style.MGDialog_Translucent)
        } else {
            Dialog(activity, indi.shinado.piping.pipes.R.style.MGDialog)
        }
        // loadPromoEndTime has to run before setupViews, because setupViews and the price
        // callbacks it registers decide prices and countdowns through isCooldownOver and
        // promoEndTime.
        loadPromoEndTime()
        setupViews()
        // Each dismissal, whether from a button, from showVipDialog or from the max-retry path,
        // ends up here. Unregistering can throw if show() never registered, so the exception is
        // swallowed.
        dialog.setOnDismissListener {
            log("dismiss")
            try {
                unregisterEventBus()
            } catch (ignore: Exception) {
            }
            // Posting delays the callback until dismissal has finished, so it sees any status set
            // in the same pass.
            handler.post {
                dismissCallback(purchaseResult)
            }
        }

    }

    /**
     * Used for the invalid-order and max-retry error alerts.
     */
    private fun createAlertBuilder(): AlertDialog.Builder =
        AlertDialog.Builder(context, androidx.appcompat.R.style.Base_Theme_AppCompat_Dialog)

    /**
     * Inflates the layout, adapts the texts to the source, sets up the two selectable cards,
     * starts the price queries and wires the buy, cancel and login buttons. The price labels
     * change later, whenever the asynchronous query callbacks arrive.
     */
    private fun setupViews() {
        dialog.setContentView(R.layout.dialog_go_premium_v2)
        val subtitle = dialog.findViewById<TextView>(R.id.premium_dialog_subtitle_tv)


        // The branches are checked in order and only the first matching source applies. The
        // Pro-flavor subtitle is used only when no source branch matched.
        if (source == "unlockWidget") {
            subtitle?.run {
                visibility = View.VISIBLE
                setText(R.string.item_locked_content)
            }
        } else if (source == "previewWidget") {
            subtitle?.run {
                visibility = View.VISIBLE
                setText(R.string.item_locked_widget)
            }
            dialog.findViewById<View>(R.id.premium_banner)?.run {
                visibility = View.GONE
            }
            dialog.findViewById<View>(R.id.btn_login)?.run {
                visibility = View.GONE
            }
        } else if (source == "previewTheme") {
            subtitle?.run {
                visibility = View.VISIBLE
                setText(R.string.item_locked_content)
            }
            dialog.findViewById<View>(R.id.premium_banner)?.run {
                visibility = View.GONE
            }
            dialog.findViewById<View>(R.id.btn_login)?.run {
                visibility = View.GONE
            }
        } else if (source == "selectWidget") {
            subtitle?.run {
                visibility = View.VISIBLE
                setText(R.string.item_locked_widget)
            }
        } else if (source == "config") {
            // Config and ad sources allow only the VIP card, unless subscriptions are available.
            lockedOnly = true
        } else if (source == "feedAd" || source == "bannerAd" || source == "Ads") {
            lockedOnly = true
            dialog.findViewById<TextView>(R.id.premium_dialog_title_tv)?.setText(R.string.too_many_ads)
            subtitle?.run {
                visibility = View.VISIBLE
                setText(R.string.remove_ads_n_unlock_widget)
            }
        } else if (source == "applyTheme" || source == "configTheme") {
            subtitle?.run {
                visibility = View.VISIBLE
                setText(R.string.theme_contains_locked_feature)
            }
        } else if (source == "features") {
            subtitle?.run {
                visibility = View.VISIBLE
                setText(R.string.feature_require_premium)
            }
        } else if (source == "tooManyVideos") {
            dialog.findViewById<TextView>(R.id.premium_dialog_title_tv)?.run {
                setText(R.string.tired_of_videos)
            }
            subtitle?.run {
                visibility = View.VISIBLE
                setText(R.string.unlock_widget_promotion)
            }
        } else if (source == "landscape") {
            dialog.findViewById<ImageView>(R.id.premium_banner)?.run {
                setImageResource(R.drawable.premium_porsche)
            }

            dialog.findViewById<TextView>(R.id.premium_dialog_title_tv)?.run {
                setText(R.string.car_mode_locked_title)
            }
            subtitle?.run {
                visibility = View.VISIBLE
                setText(R.string.car_mode_locked_subtitle)
            }
        } else if (source == "discount" || source == "freePremium") {
            // For example, source "discount" sets both flags. The VIP card then shows the discount
            // price, and the buy button picks SKU_DISCOUNT while the promotion has not expired.
            lockedOnly = true
            promotion = true
            dialog.findViewById<TextView>(R.id.premium_dialog_title_tv)?.setText(R.string.go_premium)
            subtitle?.run {
                visibility = View.VISIBLE
                setText(R.string.limited_offer)
            }
        } else if (FlavorUtils.isPro()) {
            subtitle?.run {
                visibility = View.VISIBLE
                setText(R.string.pro_premium_explained)
            }
        }

        // with subscriptions available the single option stays selectable
        lockedOnly = lockedOnly && !hasSubs

        // Hides the fifth privilege row for users who already have Pro.
        if (AppUtils.hasPro()) {
            dialog.findViewById<View>(R.id.privilege_5)?.run {
                visibility = View.GONE
            }
        }

        setDialogCancelable(true)
        // This selects the VIP card by default. It works on the first call because selectedIndex
        // starts at 0 and the early return checks for equality.
        updateTabSelection(1)
        val singleSelection = dialog.findViewById<CardView>(R.id.premium_selection_single)
        val vipSelection = dialog.findViewById<CardView>(R.id.premium_selection_multiple)
        // With subscriptions on, the single card becomes the subscription-with-trial offer and its
        // price is filled by the SUBS query below.
        if (hasSubs) {
            singleSelection?.run {
                findViewById<TextView>(R.id.purchase_title)?.setText(R.string.free_trial)
                findViewById<TextView>(R.id.purchase_desc)?.run {
                    setText(R.string.monthly_subs)
                }
            }
            vipSelection?.run {
                findViewById<TextView>(R.id.purchase_title)?.setText(R.string.title_subscribe_vip)
                findViewById<TextView>(R.id.purchase_desc)?.run {
                    setText(R.string.unlock_all_contents_iap)
                }
            }
        } else {
            vipSelection?.run {
                findViewById<TextView>(R.id.purchase_title)?.setText(R.string.title_subscribe_vip)
                findViewById<TextView>(R.id.purchase_desc)?.run {
                    setText(R.string.access_vip)
                }
            }
            singleSelection?.run {
                findViewById<TextView>(R.id.purchase_title)?.setText(R.string.title_subscribe_single)
            }
            // A locked single card gets a disabled background, a "not applicable" description and
            // a struck-through price, and the first privilege row is hidden.
            if (lockedOnly) {
                dialog.findViewById<View>(R.id.privilege_1)?.visibility = View.GONE
                singleSelection?.run {
                    setCardBackgroundColor(context.resources.getColor(R.color.backgroundDialogDisabled))
                    findViewById<TextView>(R.id.purchase_desc)?.run {
                        setText(R.string.not_applicatable)
                    }
                    findViewById<TextView>(R.id.purchase_price)?.run {
                        paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                    }
                }
            } else {
                singleSelection?.run {
                    findViewById<TextView>(R.id.purchase_desc)?.run {
                        setText(R.string.access_single)
                    }
                }
            }
        }

        // Premium users cannot switch cards. Any view other than the VIP card selects index 0.
        val clickListener = View.OnClickListener {
            if (!AppUtils.isPremium()) {
                when (it.id) {
                    R.id.premium_selection_multiple -> updateTabSelection(1)
                    else -> updateTabSelection(0)
                }
            }
        }

        singleSelection?.setOnClickListener(clickListener)
        vipSelection?.setOnClickListener(clickListener)


        // The promotion and original-price labels on the single card start hidden.
        singleSelection
            ?.findViewById<TextView>(R.id.purchase_price_promotion)
            ?.run {
                visibility = View.GONE
            }

        singleSelection
            ?.findViewById<TextView>(R.id.purchase_price_original)
            ?.run {
                visibility = View.GONE
            }

        // In-app products to query. The monthly subscription is queried on its own below, using
        // the SUBS type.
        val skus = listOf(SINGLE_SKU, SKU, SKU_DISCOUNT, SKU_SUBSCRIPTION)
        log("query skus. has subs: $hasSubs")
        // Runs only when subscriptions are on. The monthly price is written onto the single card
        // in its per-month format unless the user is already premium.
        if (hasSubs)
        billingManager.querySkuDetails(
            listOf(SUBS_SUBSCRIPTION), SUBS,
            object : SkusQueryCallback {
                override fun onSkuDetailsResponse(skuDetailsList: List<SkuItem>?) {
                    if (skuDetailsList != null) {
                        for (skuDetails in skuDetailsList) {
                            skuItems[skuDetails.sku] = skuDetails
                            if (skuDetails.sku == SUBS_SUBSCRIPTION && !AppUtils.isPremium()) {
                                singleSelection?.run {
                                    findViewById<TextView>(R.id.purchase_price)?.text =
                                        activity.getString(R.string.price_p_month, skuDetails.price)
                                }
                            }
                        }
                    }
                }
            })
        // The in-app query. Each result is stored first, and then each product updates its own
        // card, depending on source, premium state, promotion and cooldown.
        billingManager.querySkuDetails(skus, INAPP, object : SkusQueryCallback {
            override fun onSkuDetailsResponse(skuDetailsList: List<SkuItem>?) {
                log("query skus -> ${skuDetailsList?.size}")
                if (skuDetailsList != null) {
                    for (skuDetails in skuDetailsList) {
                        skuItems[skuDetails.sku] = skuDetails
                    }

                    // The second loop starts only after every item has been stored in skuItems.
                    for (item in skuDetailsList) {
                        log("sku: ${item.sku}")
                        when (item.sku) {
                            // Stores the single price in BillingProducts. The single card's labels
                            // change only when subscriptions are off and the user is not premium.
                            SINGLE_SKU -> {
                                BillingProducts.promoSku = item.price
                                if (!hasSubs && !AppUtils.isPremium()) {
                                    // The tooManyVideos source writes the price as an HTML
                                    // original-price text, and only when single purchase is
                                    // enabled. The other sources write it as the plain price.
                                    if (isTooManyVideosSource()) {
                                        dialog.findViewById<ViewGroup>(R.id.premium_selection_single)
                                            ?.run {
                                                if (isSingleEnabled()) {
                                                    findViewById<TextView>(R.id.purchase_price_original)?.text =
                                                        Html.fromHtml(
                                                            activity.getString(
                                                                R.string.promotion_original_price,
                                                                item.price
                                                            )
                                                        )

                                                }
                                            }
                                    } else {
                                        dialog.findViewById<View>(R.id.premium_selection_single)
                                            ?.run {
                                                findViewById<TextView>(R.id.purchase_price)?.text =
                                                    item.price
                                            }
                                    }
                                }
                            }
                            // The regular VIP price is shown only while the promotion is still
                            // running and the source is not a promotion source.
                            SKU -> {
                                if (!isCooldownOver() && !promotion) {
                                    dialog.findViewById<View>(R.id.premium_selection_multiple)
                                        ?.run {
                                            findViewById<TextView>(R.id.purchase_price)?.text =
                                                item.price
                                        }
                                }

                            }
                            // Promotion sources show the discount price on the VIP card.
                            SKU_DISCOUNT -> {
                                BillingProducts.promoCode = item.price

                                if (promotion) {
                                    dialog.findViewById<View>(R.id.premium_selection_multiple)
                                        ?.run {
                                            findViewById<TextView>(R.id.purchase_price)?.text =
                                                item.price
                                        }
                                }
                            }

                            // For example, with promoEndTime in the past and a non-video source,
                            // the card shows this price as the current one and may show "promotion
                            // is over". With promoEndTime in the future, it is shown as the
                            // original price next to a live countdown.
                            SKU_SUBSCRIPTION -> {
                                BillingProducts.promoSource = item.price

                                val vipGroup =
                                    dialog.findViewById<ViewGroup>(R.id.premium_selection_multiple)
                                // isCooldownOver returns false for the tooManyVideos source, so
                                // that source always takes the else branch.
                                if (isCooldownOver()) {
                                    vipGroup?.run {
                                        findViewById<TextView>(R.id.purchase_price)?.text =
                                            item.price
                                        if (isPromoEnabled2()) {
                                            findViewById<TextView>(R.id.purchase_price_promotion)?.setText(
                                                R.string.promotion_is_over
                                            )
                                        }
                                    }
                                } else {
                                    if (isSingleEnabled()) {
                                        vipGroup?.findViewById<TextView>(R.id.purchase_price_original)?.text =
                                            Html.fromHtml(
                                                context.getString(
                                                    R.string.promotion_original_price,
                                                    item.price
                                                )
                                            )
                                    }

                                    // The countdown is skipped for tooManyVideos. The source
                                    // "discount" asks it to extend the end time once it expires.
                                    if (isPromoEnabled2() && !isTooManyVideosSource()) {
                                        startPromoCountdown(
                                            source == "discount",
                                            vipGroup?.findViewById(R.id.purchase_price_promotion),
                                            dialog.findViewById(R.id.last_minute_counting)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })

        // Premium users see the single card greyed out. The query callbacks check isPremium, so
        // they do not overwrite this text later.
        if (AppUtils.isPremium()) {
            dialog.findViewById<CardView>(R.id.premium_selection_single)?.run {
                setCardBackgroundColor(Color.GRAY)
                findViewById<TextView>(R.id.purchase_price)?.run {
                    setText(R.string.you_are_premium)
                }
            }
        }

        dialog.findViewById<View>(R.id.btn_go_premium)?.setOnClickListener {
            // The suffix in the event names ("startSub", "cancelVIP", "failedSingle") names the
            // product family.
            val c = if (selectedIndex == 0) (if (hasSubs) "Sub" else "Single") else "VIP"
            PurchaseLogger.logPurchaseEventFrom(
                activity,
                source, "start$c"
            )
            // For example, selectedIndex 1 with an expired promotion buys SKU_SUBSCRIPTION. The
            // same selection during a promotion buys SKU_DISCOUNT for source "discount" and SKU
            // otherwise.
            val code =
                if (selectedIndex == 0) (if (hasSubs) SUBS_SUBSCRIPTION else SINGLE_SKU)
                else ((if (isCooldownOver()) SKU_SUBSCRIPTION else if (source == "discount") SKU_DISCOUNT else SKU))

            // The purchase action. It can run at once or later, after login, through
            // pendingLoginAction. A user who is already VIP only gets the dialog closed.
            val a = fun() {
                if (user?.isVIPPremium == true) {
                    dismissWindow()
                } else {
                    val progressDialog = ProgressDialogs.showProgressDialog(
                        activity, context.getString(R.string.purchase_in_progress),
                        context.getString(R.string.please_wait_until_dismiss)
                    )

                    // startPurchase returning false is logged as a failure event.
                    if (!billingManager.startPurchase(code,
                            object : PurchaseItemCallback {

                                override fun onPurchasesUpdated(purchase: PurchaseItem) {
                                    // Time since the stored start time, bucketed by minutes for
                                    // analytics. For example, 25 minutes gives min=25, level "4"
                                    // and hour 0.
                                    val recover =
                                        System.currentTimeMillis() - premiumPreferences.getStartTime()
                                    val hour = recover / 3600000
                                    val min = recover / 60000
                                    val l = if (min < 5) "1" else if (min < 10) "2" else if (min < 20) "3"
                                    else if (min < 30) "4" else if (min < 60) "5" else if (min < 120) "6"
                                    else if (min < 180) "7" else "8"
                                    Analytics.logWithParam(
                                        activity,
                                        "PurchaseTime",
                                        "hour",
                                        hour.toString()
                                    )
                                    Analytics.log(
                                        activity,
                                        "PurchaseTime_level_" + l
                                    )
                                    onPurchased(purchase, progressDialog)
                                }

                                // CODE_CANCELLED maps to a user cancel, and any other code counts
                                // as a failed purchase.
                                override fun onPurchaseCancelled(purchase: PurchaseItem?, code: Int) {
                                    log("cancelled: $code")
                                    updatePurchaseResult(
                                        if (code == PurchaseItem.CODE_CANCELLED) {
                                            PremiumDialogListener.PurchaseStatus.PURCHASE_CANCELLED
                                        } else {
                                            PremiumDialogListener.PurchaseStatus.PURCHASE_FAILED
                                        }
                                    )

                                    PurchaseLogger.logPurchaseEventFrom(
                                        activity,
                                        source,
                                        "cancel$c"
                                    )
                                    PurchaseLogger.logPurchaseCancel(activity, code)

                                    // The progress dialog may already be detached, so a failure to
                                    // dismiss it is ignored.
                                    try {
                                        progressDialog.dismiss()
                                    } catch (e: Exception) {
                                    }
                                    noop()
                                    // The caller hears about the cancellation on the handler,
                                    // after the status has been updated.
                                    handler.post {
                                        purchaseCallback?.onPurchaseCancelled(purchase, code)
                                    }
                                }
                            })) {
                        PurchaseLogger.logPurchaseEventFrom(
                            activity,
                            source,
                            "failed$c"
                        )
                    }
                }
            }

            // The purchase runs at once for the single card without subscriptions, for a logged-in
            // user, or when the login button is disabled. Otherwise it waits for login and resumes
            // through onUserLoggedIn.
            if (selectedIndex != 1 && !hasSubs) {
                a()
            } else if (hasLoggedInUser()) {
                a()
            } else if (!loginButtonEnabled) {
                a()
            } else {
                PurchaseLogger.logPurchaseEventFrom(
                    activity,
                    source, "login4VIP"
                )
                startLogin(a)
            }
        }

        dialog.findViewById<View>(R.id.btn_cancel)?.setOnClickListener {
            // The smart cast works because purchaseCallback is a read-only property. The dialog
            // closes in either case.
            if (purchaseCallback is PremiumCancelCallback) {
                handler.post { purchaseCallback.onCancelClicked() }
            }

            dismissWindow()
        }

        // The user is read after the buy handler has been wired. The handler reads the field when
        // tapped, so it sees this value or a later login.
        user = UserManager(context).user

        val btnLogin = dialog.findViewById<TextView>(R.id.btn_login)

        if (user == null) {
            log("user is null")
            btnLogin?.run {
                text = Html.fromHtml(activity.getString(R.string.login_if_have_account))
                visibility = View.VISIBLE
                // After login, the window closes if the promotion is now enabled. Otherwise a
                // welcome toast is shown and the dialog stays open.
                setOnClickListener {
                    startLogin {
                        if (premiumPreferences.isPromoEnabledNow()) {
                            dismissWindow()
                        } else {
                            Toast.makeText(context, R.string.welcome_back, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        } else {
            log("how come user is not null??? ${user!!.nickName}")
            btnLogin?.visibility = View.GONE
        }
        PurchaseLogger.logPurchaseEventFrom(
            activity,
            source,
            "display"
        )
    }

    /**
     * Copies the stored end time into memory. Later changes to the stored value are not picked up.
     */
    private fun loadPromoEndTime() {
        promoEndTime = premiumPreferences.getPromoEndTime()
    }

    /**
     * Returns true once the stored promotion end time has passed. The tooManyVideos source always
     * counts as still in the promotion.
     */
    private fun isCooldownOver(): Boolean {
        if (isTooManyVideosSource()) {
            return false
        }

        return promoEndTime < System.currentTimeMillis()

    }

    private fun log(s: String) {
        Logger.d("BillingDialog", s)
    }

    /**
     * Called from the dismiss listener to undo the registration made in show().
     */
    private fun unregisterEventBus() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Stores the action for onUserLoggedIn and opens the login screen. The action runs only if a
     * UserLoginEvent reaches this object while it is still registered.
     */
    private fun startLogin(action: () -> Unit) {
        pendingLoginAction = action
        context.startActivity(Intent(context, LoginActivity::class.java))
    }

    private fun hasLoggedInUser(): Boolean {
        // Elvis binds tighter than the comparison, so this is true only when the id is present and
        // not empty.
        return user?.id?.length ?: 0 > 0
    }

    private fun noop() {

    }

    private fun setDialogCancelable(cancelable: Boolean) {
        dialog.setCanceledOnTouchOutside(cancelable)
    }

    private fun dismissWindow() {
        dialog.dismiss()
    }
    /**
     * The offer shown after a single purchase, which proposes the discounted VIP next to the
     * regular VIP price. Both product details must be in skuItems, or the main window is closed
     * instead.
     */
    private fun showPromotionDialog() {
        log("displayPromotionDialog")
        PurchaseLogger.logPurchaseEventFrom(
            activity,
            source, "displayPromo"
        )
        val sku = skuItems[SKU_SUBSCRIPTION]
        val skuDis = skuItems[SKU_DISCOUNT]
        if (skuDis != null && sku != null) {
            val promoDialog = Dialog(activity, indi.shinado.piping.pipes.R.style.MGDialog)
            promoDialog.setContentView(R.layout.dialog_promotion_vip)
            // Cancelling the offer closes the main window too, which triggers its dismiss
            // callback.
            promoDialog.setOnCancelListener { dismissWindow() }
            promoDialog.show()

            promoDialog.findViewById<TextView>(R.id.purchase_msg_promotion)?.text = Html.fromHtml(
                context.getString(R.string.promotion_go_premium_msg_discount, sku.price, skuDis.price)
            )

            val btnLogin = promoDialog.findViewById<View>(R.id.btn_login)
            val btnPurchase = promoDialog.findViewById<View>(R.id.btn_go_vip)

            // Buys the discount product, following the same onPurchased path as the main dialog. A
            // cancellation is forwarded directly and closes the main window.
            val a = fun() {
                val progressDialog = ProgressDialogs.showProgressDialog(
                    activity, context.getString(R.string.purchase_in_progress),
                    context.getString(R.string.please_wait_until_dismiss)
                )

                if (!billingManager.startPurchase(skuDis.sku, object : PurchaseItemCallback {
                        override fun onPurchasesUpdated(purchase: PurchaseItem) {
                            PurchaseLogger.logPurchaseEventFrom(
                                activity,
                                source, "updatePromo"
                            )
                            onPurchased(purchase, progressDialog)
                        }

                        override fun onPurchaseCancelled(purchase: PurchaseItem, code: Int) {
                            PurchaseLogger.logPurchaseEventFrom(
                                activity,
                                source, "cancelPromo"
                            )
                            purchaseCallback?.onPurchaseCancelled(purchase, code)
                            dismissWindow()
                        }
                    })) {
                    PurchaseLogger.logPurchaseEventFrom(
                        activity,
                        source, "failedPromo"
                    )
                }
            }

            // Login first stores the purchase as the pending action, and the offer closes right
            // away. The purchase resumes on the login event.
            btnLogin?.setOnClickListener {
                PurchaseLogger.logPurchaseEventFrom(
                    activity,
                    source, "loginPromo"
                )
                startLogin(a)
                promoDialog.dismiss()
            }
            btnPurchase?.setOnClickListener {
                PurchaseLogger.logPurchaseEventFrom(
                    activity,
                    source, "purchasePromo"
                )
                a()
                promoDialog.dismiss()
            }

            log("displayPromotionDialog7")

            // A user who is logged in, or who cannot log in from here, sees the purchase button.
            // Everyone else sees only the login button.
            if (hasLoggedInUser() || !loginButtonEnabled) {
                btnLogin?.visibility = View.GONE
                btnPurchase?.visibility = View.VISIBLE
            } else {
                btnLogin?.visibility = View.VISIBLE
                btnPurchase?.visibility = View.GONE
            }
        } else {
            log("sku null")
            dismissWindow()
        }
    }

    /**
     * Shows the VIP confirmation dialog and closes the main window, so the dismiss callback
     * reports the current purchaseResult.
     */
    private fun showVipDialog() {
        PurchaseLogger.logPurchaseEventFrom(
            activity,
            source, "displayVIPDialog"
        )
        val vipDialog = Dialog(context, indi.shinado.piping.pipes.R.style.MGDialog)
        vipDialog.setContentView(R.layout.dialog_became_vip)
        vipDialog.show()
        PurchaseUtils.setupDialog(vipDialog)
        dismissWindow()
    }

    /**
     * Updates both labels once right away, then once per second while time remains. Each tick
     * reads promoEndTime again, so setPromoEndTime takes effect on the next tick.
     */
    private fun startPromoCountdown(
        isFreePremium: Boolean,
        purchasePricePromoTv: TextView?,
        countDownTv: TextView?
    ) {
        // re-posts itself every second until the promotion ends
        val promoHandler = Handler()
        object : Runnable {
            override fun run() {
                val remainingTimeInMillis = promoEndTime - System.currentTimeMillis()
                if (remainingTimeInMillis > 0) {
                    purchasePricePromoTv?.text =
                        context.getString(R.string.promotion_ends_in, formatTime(remainingTimeInMillis))
                    countDownTv?.text = Html.fromHtml(
                        context.getString(
                            R.string.last_minute_discount_content,
                            formatTime(remainingTimeInMillis)
                        )
                    )

                    // Re-posts the same runnable on a handler bound to the calling thread's
                    // looper.
                    promoHandler.postDelayed(this, 1000)
                } else {
                    // At expiry, the free-premium variant moves the end time one hour later and
                    // schedules no further tick. The other variant shows "promotion is over".
                    if (isFreePremium) {
                        setPromoEndTime(promoEndTime + 3600000)
                    } else {
                        purchasePricePromoTv?.setText(R.string.promotion_is_over)
                        countDownTv?.setText(R.string.promotion_is_over)
                    }
                }
            }
        }.run()
    }

    /**
     * Splits whole seconds into h:m:s. For example, 3725000 ms gives 3725 s, so h=1, m=2 and s=5,
     * which formats as "01:02:05". The hours are not capped, so 100 hours shows as "100".
     */
    private fun formatTime(remainingTimeInMillis: Long): String {
        var itr = (remainingTimeInMillis / 1000).toInt()
        val h = itr / 3600
        itr -= h * 3600
        val m = itr / 60
        itr -= m * 60
        val s = itr
        return twoDigits(h) + ":" + twoDigits(m) + ":" + twoDigits(s)
    }

    /**
     * Pads only single digits, so values from 0 to 9 gain a leading zero.
     */
    private fun twoDigits(n: Int): String {
        return (if (n >= 10) "$n" else "0$n")
    }

    /**
     * Handles a completed purchase in three ways: an invalid order id, a single purchase, and a
     * VIP or subscription purchase. Here the dialog parameter is the progress dialog and it
     * shadows the main dialog field.
     */
    private fun onPurchased(
        purchase: PurchaseItem,
        dialog: Dialog
    ) {
        log("onInAppItemPurchased")
        val orderId = purchase.orderId
        // An invalid order id is recorded with an error code, reported as failed and forwarded to
        // the caller. The user is then offered an email to support through a chooser.
        if (!PurchaseUtils.isValidOrderId(orderId)) {
            PurchaseLogger.logPurchaseEventFrom(
                activity,
                source, "invalidOrderId"
            )
            updatePurchaseRecord(purchase, PurchaseItem.ERROR_CODE_INVALID_ID)
            purchaseResult = PremiumDialogListener.PurchaseStatus.PURCHASE_FAILED

            handler.post { purchaseCallback?.onPurchasesUpdated(purchase) }
            // This closes the progress dialog, not the paywall.
            dialog.dismiss()
            createAlertBuilder()
                .setTitle(R.string.invalid_id)
                .setMessage(R.string.failed_to_purchase_invalid_id)
                .setPositiveButton(R.string.send_email) { di, _ ->
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_TEXT, "Aris Premium Invalid Order id: " + purchase.orderId)
                    intent.putExtra(Intent.EXTRA_TITLE, "Aris Premium Invalid Order Id")
                    intent.data = Uri.parse("mailto:support@app.example")
                    intent.putExtra(Intent.EXTRA_SUBJECT, "")
                    activity.startActivity(
                        Intent.createChooser(
                            intent,
                            context.getString(R.string.send_email)
                        )
                    )
                    di.dismiss()
                }
                .show()
        } else {
            log("valid")
            // The product id decides both the event suffix and which branch runs below.
            val c = if (purchase.skuId == SINGLE_SKU) "Single" else (if (purchase.skuId == SUBS_SUBSCRIPTION) "Sub" else "VIP")
            PurchaseLogger.logPurchaseEventFrom(
                activity,
                source, "update$c"
            )
            // A single purchase is recorded as succeeded and forwarded to the caller, and then the
            // VIP offer is posted.
            if (purchase.skuId == SINGLE_SKU) {
                log("single")
                updatePurchaseRecord(purchase, PurchaseItem.CODE_SUCCEED)
                dialog.dismiss()
                purchaseResult = PremiumDialogListener.PurchaseStatus.PURCHASED_SINGLE
                handler.post {
                    purchaseCallback?.onPurchasesUpdated(purchase)
                }
                handler.post { showPromotionDialog() }
            } else {
                log("set VIP")

                // Any purchase other than the single one enables the promotion flag and posts
                // PurchaseEvent(true) to the event bus.
                premiumPreferences.setPromoEnabled(true)
                handler.post {
                    EventBus.getDefault().post(PurchaseEvent(true))
                }


                // With the remote VIP flag on, the purchase is treated as complete right away, and
                // no purchase record or user record is written here.
                if (vip) {
                    purchaseResult = PremiumDialogListener.PurchaseStatus.PURCHASED_VIP
                    handler.post {
                        purchaseCallback?.onPurchasesUpdated(purchase)
                        dialog.dismiss()
                        showVipDialog()
                    }
                } else if (user == null) {
                    // Without a user, the record waits for login. onUserLoggedIn sets user before
                    // running the action, so the record carries the new user id.
                    handler.post {
                        startLogin {
                            // grantVip runs whether the record save succeeded or failed, because
                            // the Boolean result is ignored.
                            updatePurchaseRecord(purchase, PurchaseItem.CODE_SUCCEED) {
                                grantVip(purchase, 0, dialog)
                            }
                        }
                    }
                } else {
                    handler.post {
                        updatePurchaseRecord(purchase, PurchaseItem.CODE_SUCCEED) {
                            grantVip(purchase, 0, dialog)
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes isVIP=true to the "Users" record of the current user, retrying on failure. The
     * default dismiss callback sets the VIP status, notifies the caller, closes the given progress
     * dialog and shows the VIP dialog. A progress dialog is created only when the caller does not
     * pass one.
     */
    private fun grantVip(
        purchase: PurchaseItem,
        retryCount: Int = 0,
        progressDialog: Dialog? = ProgressDialogs.showProgressDialog(
            activity,
            context.getString(R.string.loading),
            context.getString(R.string.writing_purchase_information)
        ),
        onDismissCallback: () -> Unit = {
            updatePurchaseResult(PremiumDialogListener.PurchaseStatus.PURCHASED_VIP)
            purchaseCallback?.onPurchasesUpdated(purchase)
            progressDialog?.dismiss()
            showVipDialog()
        }
    ) {
        log("updateing VIP states")
        // With no user there is nothing to write, so the success path runs directly.
        if (user == null) {
            onDismissCallback()
            return
        }

        // Only non-single products are written. onPurchased only calls this for such products.
        if (purchase.skuId != SINGLE_SKU) {
            val o = LeanCloudObject()
            o.setName("Users")
            o.setObjectId(user!!.id)
            o.put("isVIP", true)
            o.save(object : ISucceedCallback {
                override fun onSucceed(res: String) {
                    log("update purchase succeed")
                    onDismissCallback()
                }

                override fun onFail(message: String) {
                    log("update purchase failed: $message")
                    PurchaseLogger.logPurchaseEventFrom(
                        activity, source, "Retry"
                    )
                    // Calls start at 0, and each failure retries with count+1 until a call that
                    // fails with a count of 5 or more stops. That allows up to six save attempts
                    // in all.
                    if (!onMaxRetryReached(purchase, retryCount)) {
                        grantVip(purchase, retryCount + 1, progressDialog)
                        // The toast shows the count of the attempt that just failed.
                        Toast.makeText(
                            context,
                            context.getString(R.string.retry_on_failure_to_write_purchase_info, retryCount),
                            Toast.LENGTH_LONG
                        )
                            .show()
                    } else {
                        progressDialog?.dismiss()
                    }
                }
            })
        }
    }

    /**
     * Returns false while retries remain. At the limit it marks the purchase as failed, forwards a
     * cancel with code -203, closes the window and offers an email to support.
     */
    private fun onMaxRetryReached(purchase: PurchaseItem, retryCount: Int): Boolean {
        if (retryCount >= maxRetry) {

            PurchaseLogger.logPurchaseEventFrom(activity, source, "MaxRetry")
            purchaseResult = PremiumDialogListener.PurchaseStatus.PURCHASE_FAILED
            handler.post {
                purchaseCallback?.onPurchaseCancelled(purchase, -203)
            }
            dismissWindow()
            createAlertBuilder()
                .setTitle(R.string.failed)
                .setMessage(R.string.failed_to_write_purchase_info)
                .setPositiveButton(R.string.send_email) { di, _ ->
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_TEXT, "Error message: [max retry reached]")
                    intent.putExtra(Intent.EXTRA_TITLE, "Aris Premium Error in purchasing VIP")
                    intent.data = Uri.parse("mailto:support@app.example")
                    intent.putExtra(Intent.EXTRA_SUBJECT, "")
                    context.startActivity(
                        Intent.createChooser(
                            intent,
                            context.getString(R.string.send_email)
                        )
                    )
                    di.dismiss()
                }
                .show()
            return true
        }
        return false
    }

    /**
     * Saves one "Purchases" row with the user id, product, price, outcome code, app version,
     * package, order id and stored original. cb gets true or false depending on the save result.
     */
    private fun updatePurchaseRecord(purchase: PurchaseItem, code: Int, cb: (Boolean) -> Unit = {}) {
        log("updating purchase record....")
        val record = LeanCloudObject()
        record.setName("Purchases")

        // Copies the property into a local so that the null checks smart-cast. With no user or no
        // id, the user id field is empty.
        val user = user
        var userName: String = ""
        if (user != null && user.id != null) {
            userName = user.id
        }

        record.put("uId", userName)
        record.put("sku", purchase.skuId)
        record.put("price", purchase.price)
        record.put("states", code)
        record.put("version", AppUtils.version())
        record.put("packageName", context.packageName)
        record.put("orderId", purchase.orderId)
        record.put("original", premiumPreferences.getOriginal() ?: "")
        log("update purchase: ${this.user?.id}, ${purchase.skuId}")
        record.save(object : ISucceedCallback {
            override fun onSucceed(res: String?) {
                cb(true)
            }

            override fun onFail(message: String?) {
                cb(false)
            }
        })
    }

    /**
     * Besides the stored value, also used by the countdown to push the end of a free-premium
     * promotion back.
     */
    fun setPromoEndTime(startTime: Long) {
        promoEndTime = startTime
    }

    private fun isTooManyVideosSource(): Boolean {
        return source == "tooManyVideos"
    }

    /**
     * Overwrites the status that the dismiss callback will report.
     */
    fun updatePurchaseResult(purchaseStatus: PremiumDialogListener.PurchaseStatus) {
        purchaseResult = purchaseStatus
    }

    /**
     * Recolors the two cards, sets the button text and restyles the privilege rows for the chosen
     * card. The rows are crossed out only when the single card is chosen and subscriptions are
     * off.
     */
    private fun updateTabSelection(index: Int) {
        // When the single card is locked, requests for it are ignored.
        if (lockedOnly && index == 0) return
        // Selecting the card that is already selected does nothing.
        if (selectedIndex == index) return

        val groupView = dialog.findViewById<ViewGroup>(R.id.privilege_group)
        val singleSelection = dialog.findViewById<CardView>(R.id.premium_selection_single)
        val vipSelection = dialog.findViewById<CardView>(R.id.premium_selection_multiple)

        if (index == 0) {
            if (!hasSubs)
                dialog.findViewById<TextView>(R.id.btn_go_premium)?.setText(R.string.unlock)
            (singleSelection)?.run {
                setCardBackgroundColor(context.resources.getColor(R.color.blue))
            }
            (vipSelection)?.run {
                setCardBackgroundColor(context.resources.getColor(R.color.backgroundDialogDescend))
            }
        } else {

            dialog.findViewById<TextView>(R.id.btn_go_premium)?.setText(R.string.go_premium)
            (singleSelection)?.run {
                setCardBackgroundColor(
                    context.resources.getColor(R.color.backgroundDialogDescend)
                )
            }
            (vipSelection)?.run {
                setCardBackgroundColor(context.resources.getColor(R.color.blue))
            }
        }

        val childCount = groupView?.childCount ?: 0
        // Child 0 is skipped. Every other child must be a ViewGroup with an ImageView at index 0
        // and a TextView at index 1, or the casts throw.
        for (i in 1 until childCount) {
            val privilege = groupView?.getChildAt(i) as ViewGroup
            val icon = privilege.getChildAt(0) as ImageView
            val tv = privilege.getChildAt(1) as TextView
            if (index == 0 && !hasSubs) {
                tv.setTextColor(context.resources.getColor(R.color.gray))
                tv.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                icon.setImageResource(R.drawable.ic_premium_cross)
            } else {
                tv.setTextColor(context.resources.getColor(R.color.white))
                tv.paint.flags = 0
                icon.setImageResource(R.drawable.ic_premium_tick)
            }
        }
        // Updated last, so the early return above compares against the previous selection.
        selectedIndex = index
    }

    /**
     * Returns this so it can be chained after construction, as the companion functions do.
     */
    fun setDismissCallbackFor(callback: (PremiumDialogListener.PurchaseStatus) -> Unit): PremiumDialog {
        dismissCallback = callback
        return this
    }

    fun withUrl(url: String): PremiumDialog {
        return this
    }

    /**
     * The dialog is shown before EventBus registration. Any exception from either step is
     * swallowed.
     */
    fun show() {
        log("show")
        try {
            dialog.show()
            EventBus.getDefault().register(this)
        } catch (ignore: Exception) {}

    }

    fun getActivity(): Activity {
        return activity
    }

    fun getPreferences(): AppConfigStore {
        return premiumPreferences
    }

    fun getBillingManager(): IBillManager {
        return billingManager
    }

    fun getPurchaseCallback(): PurchaseItemCallback? {
        return purchaseCallback
    }

    fun getDismissCallback(): (PremiumDialogListener.PurchaseStatus) -> Unit {
        return dismissCallback
    }

    fun isSingleEnabled(): Boolean {
        return singleEnabled
    }

    fun isPromoEnabled2(): Boolean {
        return promoEnabled
    }

    fun isLoginButtonEnabled(): Boolean {
        return loginButtonEnabled
    }

    fun getSource(): String {
        return source
    }

    fun getPromoEndTime(): Long {
        return promoEndTime
    }

    /**
     * Returns the live map that the queries fill, not a copy.
     */
    fun getSkuItems(): HashMap<String, SkuItem> {
        return skuItems
    }

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    fun getPurchaseResult(): PremiumDialogListener.PurchaseStatus {
        return purchaseResult
    }

    fun getUser(): UserInfo? {
        return user
    }

    /**
     * A purchase callback that also hears about the cancel button, through a post on the handler.
     */
    interface PremiumCancelCallback : PurchaseItemCallback {
        fun onCancelClicked()
    }

    /**
     * Receives login results while registered, on the posting thread, which is EventBus's default
     * delivery mode. A premium or VIP user counts as VIP. Any other logged-in user counts as
     * LOGGED_IN.
     */
    @Subscribe
    fun onUserLoggedIn(event: UserLoginEvent) {
        if (event.user != null) {
            dialog.findViewById<View>(R.id.btn_login)?.run {
                visibility = View.GONE
            }
            purchaseResult =
                if (event.user.isPremium || event.user.isVIPPremium) PremiumDialogListener.PurchaseStatus.PURCHASED_VIP
                else PremiumDialogListener.PurchaseStatus.LOGGED_IN
            // The user is assigned before the pending action runs, so the action sees the new
            // user.
            user = event.user
            pendingLoginAction()
        } else {
            // A login event without a user still runs the pending action, with user left as it
            // was.
            pendingLoginAction()
        }
    }

    companion object {
        /**
         * Shows a loading dialog and queries the purchase history. The paywall is built and shown
         * only after that callback arrives, and the returned list is not used here. Exceptions are
         * printed, not rethrown.
         */
        fun showPremium(
            activity: Activity,
            name: String,
            callback: (PremiumDialogListener.PurchaseStatus) -> Unit = {}
        ) {
            val dialog = ProgressDialogs.showProgressDialog(
                activity, activity.getString(R.string.loading),
                activity.getString(R.string.please_wait)
            )
            val billingManager = BillingManager(activity)
            billingManager.queryPurchaseHistory(activity,
                object : PurchaseHistoryCallback {
                    override fun onPurchasesUpdated(purchases: List<PurchaseItem>) {
                        try {
                            val premiumDialog = PremiumDialog(activity, billingManager, name)
                            premiumDialog.setDismissCallbackFor(callback)
                            premiumDialog.show()
                            dialog.dismiss()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        }

        /**
         * Uses the same flow as showPremium, except that the dismiss callback is required and url
         * is passed to withUrl before showing.
         */
        fun showPremiumWithUrl(
            activity: Activity,
            name: String,
            url: String,
            callback: (PremiumDialogListener.PurchaseStatus) -> Unit
        ) {
            val dialog = ProgressDialogs.showProgressDialog(
                activity, activity.getString(R.string.loading),
                activity.getString(R.string.please_wait)
            )
            val billingManager = BillingManager(activity)
            billingManager.queryPurchaseHistory(activity,
                object : PurchaseHistoryCallback {
                    override fun onPurchasesUpdated(purchases: List<PurchaseItem>) {
                        try {
                            val premiumDialog = PremiumDialog(activity, billingManager, name)
                            premiumDialog.withUrl(url)
                            premiumDialog.setDismissCallbackFor(callback)
                            premiumDialog.show()
                            dialog.dismiss()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        }
    }
}
