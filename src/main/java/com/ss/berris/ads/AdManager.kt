package com.ss.berris.ads

import android.app.Activity
import com.ss.common.ads.AdFactory
import com.ss.common.ads.InterstitialAd

/**
 * Keeps one interstitial loaded for the home and shows it while the home is in front.
 */
class AdManager(private val activity: Activity) {

    private var ad: InterstitialAd? = null
    private var resumed = false

    private fun load() {
        if (ad != null) return
        val interstitial = AdFactory.createInterstitial()
        ad = interstitial
        interstitial.setup(activity, AdPlacements.getAdUnitId(activity, AdPlacements.getInterstitialPlacement()))
        interstitial.load(object : InterstitialAd.LoadListener {
            override fun onError(msg: String) {
                ad = null
            }
        })
    }

    /**
     * False when no ad is loaded or the home is not in front; else onClosed runs when it closes.
     */
    fun show(onClosed: () -> Unit): Boolean {
        val loaded = ad
        if (!resumed || loaded == null || !loaded.isLoaded()) {
            load()
            return false
        }
        ad = null
        val code = loaded.show(object : InterstitialAd.DisplayListener {
            override fun onShown(ad: InterstitialAd) {}

            override fun onClicked(ad: InterstitialAd) {}

            override fun onClosed() {
                onClosed()
                load()
            }
        })
        return code == InterstitialAd.showSuccessCode()
    }

    fun onResume() {
        resumed = true
        load()
    }

    fun onPause() {
        resumed = false
    }
}
