/*
 * Shows a bottom-sheet picker listing every catalog plugin in a three-column grid: tapping an
 * unlocked plugin sets it on this presenter's slot and closes the sheet, while tapping a locked
 * one highlights it, previews it and enables a purchase button. The highlighted row lives in
 * selectedIndex, which the adapter's binding, the click handler and the default dismiss listener
 * all read. Exit paths differ by which dismiss listener is in place when dismiss runs: theme
 * picking and a completed purchase install their own listener first, so the default selection
 * handling only runs for other dismissals. Chosen or reverted plugin ids reach the caller through
 * the preview callback.
 */
package com.ss.berris.home

import android.graphics.Rect
import android.os.Handler
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.BillingBase
import billing.BillingProducts
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.util.DisplayUtil
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ss.arison.plugins.IPluginSetting
import com.ss.arison.plugins.PluginCatalog
import com.ss.arison.plugins.PluginItem
import com.ss.berris.PremiumDialogListener
import com.ss.berris.RefreshEvent
import com.ss.berris.analytics.Analytics
import com.ss.berris.event.PurchaseEvent
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.impl.AppUtils
import com.ss.views.CodingTextView
import config.RemoteConfigManager
import indi.shinado.piping.bill.PurchaseItem
import indi.shinado.piping.bill.PurchaseItemCallback
import indi.shinado.piping.bill.SkuItem
import indi.shinado.piping.bill.SkusQueryCallback
import indi.shinado.piping.bridge.IConfigBridge
import org.greenrobot.eventbus.EventBus
import aris.hacker.launcher.ironman2.R

/**
 * Bound to one slot; appliedPluginId is the plugin in use when the picker opens and is previewed
 * again whenever a locked selection is abandoned.
 */
class PluginPickerPresenter(val slotId: Int, val appliedPluginId: Int,
                            val home: Home, val billingManager: BillingBase) {

    /**
     * Both values are read once when the presenter is built, so isPluginUnlocked keeps using them
     * for the presenter's whole life.
     */
    private val premium = home.isPremium()
    private val ownedPlugins = AppConfigStore(home).purchasedItems()

    /**
     * Stays -1 until a locked plugin is tapped on the non-premium-dialog path; the dismiss
     * listener ignores dismissals while it is -1.
     */
    private var selectedIndex = -1
    /**
     * Decides whether the purchase button starts the monthly subscription with free-trial wording
     * or the single purchase labelled with the queried price.
     */
    private val freeTrialAvailable: Boolean = RemoteConfigManager().getBooleanWithSuffix(home, RemoteConfigManager.ConfigKeys.adGapBannerReload, RemoteConfigManager.ConfigKeys.adIdRewardedVideo13)

    val plugins = PluginCatalog.all()

    val adapter: BaseQuickAdapter<PluginItem, BaseViewHolder> = object : BaseQuickAdapter<PluginItem, BaseViewHolder>(R.layout.layout_tutorial_item, plugins) {
        override fun convert(helper: BaseViewHolder, item: PluginItem) {
            helper.setImageResource(R.id.item_image, item.icon)

            val tick = helper.getView<View>(R.id.item_tick)
            // A selection calls notifyDataSetChanged, so every visible row rebinds: the previous
            // row hides its tick and boundary, and the new one animates in.
            if (selectedIndex == helper.adapterPosition) {
                helper.setVisible(R.id.item_boundary, true)
                // Starting from zero alpha and scale lets the overshoot interpolator grow the tick
                // slightly past full size before settling at 1 over 200 ms.
                tick.alpha = 0f
                tick.scaleX = 0f
                tick.scaleY = 0f
                tick.visibility = View.VISIBLE
                tick.animate()
                        .alpha(1f)
                        .scaleY(1f)
                        .scaleX(1f)
                        .setDuration(200)
                        .setInterpolator(OvershootInterpolator())
                        .start()

            } else {
                tick.visibility = View.GONE
                helper.setVisible(R.id.item_boundary, false)
            }
        }
    }

    /**
     * promoSku is shared and fetched only while empty; the single SKU's first returned price is
     * stored for the button label, and a null or empty result leaves it empty.
     */
    private fun querySkuPrices() {
        if (BillingProducts.promoSku.isEmpty()) {
            billingManager.querySkuDetails(
                listOf(BillingProducts.singleSku),
                BillingProducts.inAppType,
                object : SkusQueryCallback {
                    override fun onSkuDetailsResponse(detailList: List<SkuItem>?) {
                        if (detailList.isNullOrEmpty().not()) {
                            BillingProducts.promoSku = detailList!![0].price
                        }
                    }
                })
        }
    }

    /**
     * Reports true only for a single or VIP purchase status; every other status from the premium
     * dialog gives false.
     */
    private fun checkPurchase(s: String, callback: (ok: Boolean) -> Unit) {
        home.showPremiumDialog(true, s) {
            callback(it == PremiumDialogListener.PurchaseStatus.PURCHASED_SINGLE || it == PremiumDialogListener.PurchaseStatus.PURCHASED_VIP)
        }
    }

    /**
     * For example, a non-free plugin with id 7 counts as owned only if the purchased set contains
     * "plugin7".
     */
    internal fun isPluginUnlocked(item: PluginItem): Boolean {
        return premium
                || item.isFree
                || ownedPlugins.contains("plugin${item.id}")
    }

    private fun trackEvent(label: String, value: String) {
        Analytics.logEvent(home, "PL4", label, value)
    }

    fun showPluginPicker(preview: (pluginId: Int, reset: Boolean) -> Unit) {
        val dialog = BottomSheetDialog(home, indi.shinado.piping.pipes.R.style.MGDialog_Tutorial)
        dialog.setContentView(R.layout.dialog_select_plugin_v3)
        dialog.show()
        dialog.setOnCancelListener {

        }
        // The theme strip's callback clears the dismiss listener before dismissing, so the
        // selection and ad flow below is skipped; a false result re-previews the applied plugin.
        val themes = dialog.findViewById<View>(R.id.themeRv)!!
        home.displayThemes("PL4", themes) {
            if (!it){
                preview(appliedPluginId, true)
            }
            dialog.setOnDismissListener {

            }
            dialog.dismiss()
        }

        // Default exit: a selected plugin different from the applied one goes through
        // watchAdToUnlock, previewing it on APPLIED and otherwise reverting and posting the
        // reset-theme event; reselecting the applied plugin only posts that event.
        dialog.setOnDismissListener {
            if (selectedIndex != -1) {
                val plugin = plugins[selectedIndex].id
                if (appliedPluginId != plugin){
                    home.watchAdToUnlock("previewPlugin", "", false) {
                        if (it == IConfigBridge.Status.APPLIED) {
                            preview(plugin, true)
                        } else {
                            preview(appliedPluginId, true)
                            EventBus.getDefault().post(RefreshEvent(RefreshEvent.RefreshEventType.getPluginPickerResetTheme()))
                        }
                    }
                }
                else{
                    EventBus.getDefault().post(RefreshEvent(RefreshEvent.RefreshEventType.getPluginPickerResetTheme()))
                }
            }
        }

        querySkuPrices()

        val ctv = dialog.findViewById<CodingTextView>(R.id.button_ctv)!!
        ctv.setText(R.string.apply)
        val handler = Handler()
        val earnButton = dialog.findViewById<View>(R.id.btn_earn_points)!!
        // Enabled only once a locked plugin has been selected, so selectedIndex is set by the time
        // a purchase succeeds.
        earnButton.isEnabled = false
        earnButton.setOnClickListener {
            billingManager.startPurchase(if (freeTrialAvailable) BillingProducts.monthlySubSku else BillingProducts.singleSku,
                    object : PurchaseItemCallback {
                        override fun onPurchasesUpdated(p: PurchaseItem) {
                            // Runs on the looper of the thread that opened the picker; the
                            // replaced dismiss listener previews the bought plugin without the ad
                            // step, and a free-trial purchase also records the trial start and
                            // posts a PurchaseEvent.
                            handler.post {
                                dialog.setOnDismissListener {
                                    preview(plugins[selectedIndex].id, true)
                                }
                                dialog.dismiss()
                                if (freeTrialAvailable) {
                                    val configStore = AppConfigStore(home)
                                    configStore.setFreeTrialStarted(true)
                                    EventBus.getDefault().post(PurchaseEvent(true, true))
                                }
                            }
                        }

                        override fun onPurchaseCancelled(p: PurchaseItem, errorCode: Int) {
                            // The default dismiss listener is still installed here, so a cancelled
                            // purchase falls through to the ad-unlock or revert flow.
                            dialog.dismiss()
                        }
                    })
        }

        val layoutPlugins = dialog.findViewById<View>(R.id.layout_plugins)!!
        layoutPlugins.visibility = View.VISIBLE
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.layoutManager = GridLayoutManager(home, 3)
        adapter.setNewData(plugins)

        // Full offset on top and half on each side gives 2 dp between neighbours; at density 3
        // that is 6 px above and 3 px left and right.
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val offset = DisplayUtil.dip2px(home, 2f).toFloat()

            override fun getItemOffsets(outRect: Rect, view: View,
                                        parent: RecyclerView, state: RecyclerView.State) {
                outRect.top = offset.toInt()
                outRect.left = (offset / 2f).toInt()
                outRect.right = (offset / 2f).toInt()
            }
        })

        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Positions outside the data give null and the tap is ignored.
                val item = this@PluginPickerPresenter.adapter.getItem(position) ?: return
                if (isPluginUnlocked(item)) {
                    trackEvent("config", "free_apply")
                    applyPlugin(item)
                } else {
                    // With the premium dialog enabled, a locked plugin is applied only after a
                    // successful purchase there, and the selection and purchase-button path is
                    // skipped.
                    if (AppUtils.usePremiumDialog()) {
                        checkPurchase("selectWidget") {
                            if (it) {
                                applyPlugin(item)
                            }
                        }
                        return
                    }

                    selectedIndex = position
                    this@PluginPickerPresenter.adapter.notifyDataSetChanged()
                    // Label reads the free-trial text, or the price followed by the purchase text,
                    // e.g. "$1.99 Purchase".
                    ctv.typeText(
                            if (freeTrialAvailable) home.getString(R.string.apply_free_trial)
                            else "${BillingProducts.promoSku} ${home.getString(R.string.purchase)}",
                            object : CodingTextView.TipListener {
                                override fun onComplete() {
                                    //do nothing
                                }
                            })
                    earnButton.isEnabled = true
                    // reset false marks this as a trial preview; final choices are sent with reset
                    // true.
                    preview(item.id, false)
                }
            }

            // Applies directly through the current plugin as IPluginSetting for this slot, then
            // closes the sheet.
            private fun applyPlugin(item: PluginItem) {
                trackEvent("select", item.id.toString())
                val pluginSetting = home.currentPlugin() as IPluginSetting
                pluginSetting.setPlugin(slotId, item.id)
                try {
                    dialog.dismiss()
                } catch (e: Exception) {

                }
            }
        })

        // attach the adapter shortly after the rest of the dialog is set up
        Handler().postDelayed({
            // setNewData has already loaded the plugins, so the grid fills as soon as the adapter
            // is attached.
            recyclerView.adapter = adapter
        }, 100)
    }
}
