/*
 * Builds a Dialog from the campaign card layout and fills in the title, content and banner image.
 * It logs Analytics events tagged with from and the campaign id: "show" once the dialog is
 * displayed, and "click" when the button is pressed.
 */
package com.ss.berris.market

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import aris.hacker.launcher.ironman2.R
import com.ss.berris.analytics.Analytics
import com.ss.berris.util.IntentUtils
import com.ss.common.WrapImageLoader

/**
 * Shows a campaign as a card; its button opens the campaign's link.
 */
class CampaignDisplay(private val activity: Activity, private val from: String, private val campaign: Campaign) {

    /** False when the activity is closing and nothing was shown. */
    fun show(): Boolean {
        // Checked first, so a closing activity gets no dialog and no show event.
        if (activity.isFinishing) return false
        val dialog = Dialog(activity, indi.shinado.piping.pipes.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_campaign_card)
        dialog.findViewById<TextView>(R.id.promotion_title).text = campaign.title
        dialog.findViewById<TextView>(R.id.promotion_content).text = campaign.content
        WrapImageLoader.getInstance().displayImage(campaign.banner, dialog.findViewById<ImageView>(R.id.promotion_banner))
        // Logging the click and opening the link both happen before dismiss; either this button or
        // cancel closes the card.
        dialog.findViewById<View>(R.id.promotion_cta).setOnClickListener {
            Analytics.logEvent(activity, "Campaign", from, campaign.id, "click")
            IntentUtils.openUrl(activity, campaign.link)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        dialog.show()
        Analytics.logEvent(activity, "Campaign", from, campaign.id, "show")
        return true
    }
}
