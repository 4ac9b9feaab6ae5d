package com.ss.berris.market

import android.app.Activity
import android.graphics.Bitmap
import com.ss.berris.impl.AppConfigStore
import com.ss.common.WrapImageLoader

/**
 * Finds a campaign to show in place of an ad: premium users get none; its banner is loaded first.
 */
class CampaignLoader(private val activity: Activity, private val store: AppConfigStore) {

    fun load(key: String, onLoaded: (Campaign) -> Unit, onFailed: () -> Unit) {
        val campaign = if (store.isPremium) null else Campaign.getCampaigns(activity, key).firstOrNull()
        if (campaign == null) {
            onFailed()
            return
        }
        WrapImageLoader.getInstance().loadImage(campaign.banner, object : WrapImageLoader.OnImageLoadCallback {
            override fun onImageLoaded(bitmap: Bitmap?) {
                if (bitmap != null) onLoaded(campaign) else onFailed()
            }

            override fun onFailed() {
                onFailed()
            }
        })
    }
}
