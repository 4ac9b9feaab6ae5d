/*
 * Shows a dialog for picking the console widget: a two-column grid of widget previews above a list
 * of themes. Tapping a preview either applies the widget at once or first goes through a purchase
 * check, a rewarded ad, a free-apply offer or a temporary preview, depending on ownership and
 * remote config flags. Applying a widget stores its id in InternalConfigs, posts a
 * ConsoleWidgetEvent and closes the dialog. Dismiss listeners are swapped before each programmatic
 * close, so only a plain close posts a full RefreshEvent.
 */
package com.ss.berris.home

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import aris.hacker.launcher.ironman2.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.util.DisplayUtil
import com.ss.arison.model.ConsoleWidgetEvent
import com.ss.arison.widget2.IntPair
import com.ss.arison.widget2.WidgetRegistry
import com.ss.berris.RefreshEvent
import com.ss.berris.analytics.Analytics
import com.ss.berris.PremiumDialogListener.PurchaseStatus
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.impl.AppUtils
import com.ss.berris.themes.ThemeSelector
import config.RemoteConfigManager
import indi.shinado.piping.bridge.IConfigBridge.Status
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus

class WidgetPicker(private val home: Home) {
    private val homeActivity: Home = home
    private val configs: InternalConfigs = InternalConfigs(homeActivity)

    /**
     * Read once when the picker is built, so isWidgetUnlocked does not see a purchase made while
     * this picker exists.
     */
    private val isPremium: Boolean = home.hasPurchased()
    private val unlockPrefs: RemoteConfigManager = RemoteConfigManager()
    /**
     * Read once as a single string; isWidgetUnlocked searches it for "widget" followed by the
     * widget id.
     */
    private val installedPlugins: String = AppConfigStore(homeActivity).getInstalledPlugins()
    /**
     * For each IntPair, first is the widget id that gets stored and posted, and second is the
     * drawable resource shown as its preview.
     */
    private val adapter: PreviewAdapter = PreviewAdapter(R.layout.item_plugin_preview, WidgetRegistry.getWidgetSpecs())

    fun show() {
        val dialog = Dialog(homeActivity, indi.shinado.piping.pipes.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_select_widget)

        dialog.show()

        // When plugins are hidden, no preview grid is set up and the dialog offers only themes.
        if (AppUtils.shouldHidePlugins()) {
            dialog.findViewById<View>(R.id.layout_plugins).visibility = View.GONE
        } else {
            dialog.findViewById<View>(R.id.layout_plugins).visibility = View.VISIBLE
            val rv = dialog.findViewById<RecyclerView>(R.id.recyclerView)
            rv.layoutManager = GridLayoutManager(homeActivity, 2)
            setupPreviewList(rv, dialog)
        }

        homeActivity.displayThemes("Widget", dialog.findViewById(R.id.themeRv), {
            // The empty listener replaces PostEventOnDismiss, so picking a theme closes the dialog
            // without posting a RefreshEvent.
            dialog.setOnDismissListener(DismissDialogListener)
            dialog.dismiss()
        })

        // This default listener covers every close that no handler has swapped out, such as the
        // back key, and posts a refresh of all types.
        dialog.setOnDismissListener(PostEventOnDismiss)
        dialog.findViewById<View>(R.id.btn_more_themes).setOnClickListener {
            // Swapped in before launching the selector, so leaving for more themes also posts no
            // RefreshEvent.
            dialog.setOnDismissListener(ThemeNoOpDismissListener)
            ThemeSelector.launch(homeActivity)
            dialog.dismiss()
        }
    }

    private fun setupPreviewList(recyclerView: RecyclerView, dialog: Dialog) {
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val spacing = DisplayUtil.dip2px(homeActivity, 2f).toFloat()

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // A full spacing above each cell and half on each side. With 2dp at density 2,
                // each cell gets 4px on top and 2px left and right, so two neighbouring columns
                // are 4px apart.
                outRect.top = spacing.toInt()
                outRect.left = (spacing / 2).toInt()
                outRect.right = (spacing / 2).toInt()
            }
        })
        recyclerView.addOnItemTouchListener(WidgetClickHandler(dialog))
        // The adapter is attached 100 ms later through a Handler, so the grid fills only after the
        // dialog is already shown.
        Handler().postDelayed({ recyclerView.adapter = adapter }, 100)
    }

    internal inner class WidgetClickHandler(private val dialog: Dialog?) : OnItemClickListener() {

        override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // The listener is swapped on every tap, even when no widget ends up applied, so a
            // later close of this dialog no longer posts a RefreshEvent.
            dialog?.setOnDismissListener(NoOpDismissListener)
            // If the position has no item, the tap does nothing more than the listener swap above.
            val widget = this@WidgetPicker.adapter.getItem(position) ?: return

            // Order of checks: owned widgets apply at once; premium users get a purchase check;
            // everyone else is routed by the remote flags previewWidget, then applyThemeStrategy
            // == 0, then rewardedNotEnabled, and otherwise a rewarded ad.
            if (isWidgetUnlocked(widget)) {
                logEvent("config", "free_apply")
                selectWidget(widget)
            } else if (AppUtils.isPremiumUser()) {
                requestPurchaseCheck("selectWidget") { unlocked ->
                    if (unlocked) selectWidget(widget)
                }
            } else {
                logEvent("config", "ep")
                if (unlockPrefs.getBoolean(RemoteConfigManager.ConfigKeys.previewWidget)) {
                    previewWidget(widget)
                } else if (unlockPrefs.getInt(RemoteConfigManager.ConfigKeys.applyThemeStrategy) == 0) {
                    requestPurchaseCheck("selectWidget") { unlocked ->
                        if (unlocked) {
                            selectWidget(widget)
                        } else if (unlockPrefs.getBoolean(RemoteConfigManager.ConfigKeys.rewardedAdAsFreeMethod)) {
                            homeActivity.watchAdToUnlock("widget", "drawable://" + widget.second, false) { status ->
                                if (status == Status.APPLIED) {
                                    selectWidget(widget)
                                }
                            }
                        } else {
                            homeActivity.applyForFree("widget", "drawable://" + widget.second) { status ->
                                if (status == Status.APPLIED) {
                                    selectWidget(widget)
                                }
                            }
                        }
                    }
                } else if (unlockPrefs.getBoolean(RemoteConfigManager.ConfigKeys.rewardedNotEnabled)) {
                    homeActivity.applyForFree("widget", "") { status ->
                        if (status == Status.APPLIED) {
                            selectWidget(widget)
                        }
                    }
                } else {
                    // No preview image is passed on this path.
                    homeActivity.watchAdToUnlock("widget", "", false) { status ->
                        logEvent("config", status.toString())
                        if (status == Status.APPLIED) {
                            selectWidget(widget)
                        } else if (status == Status.FAILED) {
                            requestPurchaseCheck("selectWidget") { unlocked ->
                                if (unlocked) selectWidget(widget)
                            }
                        }
                    }
                }
            }
        }

        // Shows the widget right away and restores the previous one if it is not unlocked
        private fun previewWidget(widget: IntPair) {
            logEvent("preview", widget.first.toString())
            // The current id is kept so it can be posted again if the previewed widget is not
            // unlocked.
            val currentId = configs.consoleWidgetId

            // The widget is shown through the event but not written to configs, so the preview is
            // temporary.
            EventBus.getDefault().post(ConsoleWidgetEvent(widget.first))
            // The dialog closes before the purchase flow starts, with the listener already swapped
            // by the click handler.
            dialog?.dismiss()

            requestPurchaseCheck("previewWidget") { unlocked ->
                if (unlocked) {
                    selectWidget(widget)
                } else if (unlockPrefs.getBoolean(RemoteConfigManager.ConfigKeys.rewardedAdAsFreeMethod)) {
                    homeActivity.watchAdToUnlock("previewWidget", "drawable://" + widget.second, false) { status ->
                        if (status == Status.APPLIED) {
                            selectWidget(widget)
                        } else {
                            // Puts the previous widget back when the ad does not end in APPLIED.
                            EventBus.getDefault().post(ConsoleWidgetEvent(currentId))
                        }
                    }
                } else {
                    homeActivity.applyForFree("widget", "drawable://" + widget.second) { status ->
                        if (status == Status.APPLIED) {
                            selectWidget(widget)
                        } else {
                            EventBus.getDefault().post(ConsoleWidgetEvent(currentId))
                        }
                    }
                }
            }
        }

        private fun selectWidget(widget: IntPair) {
            logEvent("select", widget.first.toString())

            // The id is stored before the event is posted.
            configs.consoleWidgetId = widget.first
            EventBus.getDefault().post(ConsoleWidgetEvent(widget.first))

            // The listener was already swapped by the click handler, so this close posts no
            // RefreshEvent.
            dialog?.dismiss()
        }
    }

    class PreviewAdapter(layoutResId: Int, data: List<IntPair>) : BaseQuickAdapter<IntPair, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: IntPair) {
            helper.setImageResource(R.id.preview_image, item.second)
        }
    }

    private fun requestPurchaseCheck(source: String, callback: (Boolean) -> Unit) {
        // Only PURCHASED_SINGLE and PURCHASED_VIP count as unlocked; every other status reports
        // false.
        homeActivity.checkPurchase(true, source) { status ->
            callback(status == PurchaseStatus.PURCHASED_SINGLE || status == PurchaseStatus.PURCHASED_VIP)
        }
    }

    // Free for premium users or when the widget is already among the installed plugins
    private fun isWidgetUnlocked(widget: IntPair): Boolean {
        // The search is a case-sensitive substring match; for id 3 it looks for "widget3".
        return isPremium || installedPlugins.contains("widget" + widget.first, false)
    }

    private fun logEvent(action: String, label: String) {
        // Every event is logged under the "Widget" category with the given action and label.
        Analytics.logEvent(homeActivity, "Widget", action, label)
    }

    /**
     * This listener and the two other empty ones below do nothing; setting one replaces
     * PostEventOnDismiss so that a close posts no refresh.
     */
    private object DismissDialogListener : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface) {}
    }

    private object NoOpDismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface) {}
    }

    private object PostEventOnDismiss : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface) {
            // Asks for a refresh of all types once the dialog has closed.
            EventBus.getDefault().post(RefreshEvent(RefreshEvent.RefreshEventType.all()))
        }
    }

    private object ThemeNoOpDismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface) {}
    }
}
