/*
 * Reuses the campaign card layout as a list of themes: it hides the banner and call-to-action,
 * shows the recycler view, and lets CampaignHelper fill it, dismissing the dialog when that
 * callback fires. Each show logs an analytics event tagged with where it came from.
 */
package ui.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import aris.hacker.launcher.ironman2.R
import com.ss.berris.analytics.Analytics
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.market.CampaignHelper

/**
 * Offers one stored theme for free: the picked theme is applied without a purchase. Shown from a
 * push, it starts the free-theme campaign.
 */
class FreeThemeDialog(private val activity: Activity, private val from: String) {

    fun show() {
        val store = AppConfigStore(activity)
        // The start time is set only on the first push-triggered show; later shows and other
        // sources keep it.
        if (from == "push" && store.getFreeThemeStartTime() == 0L) {
            store.setFreeThemeStartTime(System.currentTimeMillis())
        }
        Analytics.logEvent(activity, "FreeTheme", from, "show")
        val dialog = Dialog(activity, indi.shinado.piping.pipes.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_campaign_card)
        dialog.findViewById<TextView>(R.id.promotion_title).setText(R.string.free_theme_title)
        dialog.findViewById<TextView>(R.id.promotion_content).setText(R.string.free_theme_content)
        dialog.findViewById<View>(R.id.promotion_banner).visibility = View.GONE
        dialog.findViewById<View>(R.id.promotion_cta).visibility = View.GONE
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        list.visibility = View.VISIBLE
        // The source is folded into the tag, giving "freeTheme_push" when from is "push".
        CampaignHelper(activity, store, null).loadThemes(null, list, "freeTheme_$from", true) {
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
