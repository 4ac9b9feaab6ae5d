package com.ss.berris.market

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import aris.hacker.launcher.ironman2.R
import billing.BillingBase
import com.activeandroid.query.Select
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.berris.ads.AdManager
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.themes.Theme2
import com.ss.berris.themes.ThemeActions
import com.ss.berris.util.IntentUtils
import com.ss.common.WrapImageLoader

/**
 * Puts campaigns and the stored themes on screen for the home.
 */
class CampaignHelper(private val activity: Activity, private val store: AppConfigStore, private val billing: BillingBase?) {

    /**
     * Lists the stored themes, newest first; a tap runs the theme's click flow, whose answer
     * goes to then. A free theme, or in consume mode any tapped theme, is applied at once.
     */
    fun loadThemes(adManager: AdManager?, view: RecyclerView, from: String, consume: Boolean, then: (Boolean) -> Unit) {
        val themes = Select().from(Theme2::class.java).orderBy("lastUpdateTime DESC").execute<Theme2>()
        view.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        view.adapter = object : BaseQuickAdapter<Theme2, BaseViewHolder>(R.layout.layout_theme_item, themes) {
            override fun convert(helper: BaseViewHolder, item: Theme2) {
                WrapImageLoader.getInstance().displayImage(item.preview, helper.getView(R.id.theme_preview))
            }
        }
        view.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
                ThemeActions(activity, consume).onListedThemeClick(billing, themes[position], from, then)
            }
        })
    }

    /**
     * Shows the key's first campaign as a banner in parent; a tap opens its link.
     */
    fun display(activity: Activity, key: String, parent: ViewGroup, flag: Int, from: String,
                onSucceed: () -> Unit, onFailed: () -> Unit, onClicked: () -> Unit) {
        val campaign = if (store.isPremium) null else Campaign.getCampaigns(activity, key).firstOrNull()
        if (campaign == null) {
            onFailed()
            return
        }
        val banner = LayoutInflater.from(activity).inflate(R.layout.layout_campaign_banner, parent, false)
        banner.findViewById<TextView>(R.id.campaign_title).text = campaign.title
        WrapImageLoader.getInstance().displayImage(campaign.banner, banner.findViewById<ImageView>(R.id.campaign_banner))
        banner.setOnClickListener {
            IntentUtils.openUrl(activity, campaign.link)
            onClicked()
        }
        parent.removeAllViews()
        parent.addView(banner)
        onSucceed()
    }
}
