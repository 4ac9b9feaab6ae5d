/*
 * An interstitial ad over AdNetwork. prepare stores the activity and ad unit, and load requests
 * the ad, setting loaded when the network answers code 0. show displays the ad with the
 * non-rewarded flag. The loaded flag is the shared state: show clears it before displaying, so
 * each load allows one show, and destroy clears it along with the listener and activity. Call
 * prepare before load, since load reads adUnitId, and load before show.
 */
package com.ss.common.ads

import adnetwork.AdNetwork
import android.app.Activity

/**
 * A full-screen ad: prepare (or setup) with the ad unit, load, then show once loaded.
 */
class InterstitialAd {

    /**
     * Callers implement either pair: the ad calls onAdLoaded/onAdFailedToLoad, which fall back to
     * onLoaded/onError.
     */
    interface LoadListener {
        fun onAdLoaded(ad: InterstitialAd) = onLoaded(ad)
        fun onAdFailedToLoad(msg: String) = onError(msg)
        fun onLoaded(ad: InterstitialAd) {}
        fun onError(msg: String) {}
    }

    interface AdListener {
        fun onAdShown(ad: InterstitialAd)
        fun onAdClosed()
        fun onAdClicked(ad: InterstitialAd)
    }

    interface DisplayListener : AdListener {
        fun onShown(ad: InterstitialAd)
        fun onClosed()
        fun onClicked(ad: InterstitialAd)

        /**
         * Forwards the Ad callbacks to the shorter names, so implementers override only onShown,
         * onClosed and onClicked.
         */
        override fun onAdShown(ad: InterstitialAd) = onShown(ad)
        override fun onAdClosed() = onClosed()
        override fun onAdClicked(ad: InterstitialAd) = onClicked(ad)
    }

    private var activity: Activity? = null
    private var adUnitId = ""
    private var loaded = false
    private var adListener: AdListener? = null

    fun prepare(activity: Activity, adUnitId: String) {
        this.activity = activity
        this.adUnitId = adUnitId
    }

    fun setup(activity: Activity, adUnitId: String) = prepare(activity, adUnitId)

    fun setAdListener(listener: AdListener) {
        adListener = listener
    }

    fun isLoaded(): Boolean = loaded

    fun load(listener: LoadListener) {
        AdNetwork.request(adUnitId) { code ->
            loaded = code == 0
            // Any non-zero code, such as 3, reaches the listener as the message error 3.
            if (loaded) listener.onAdLoaded(this) else listener.onAdFailedToLoad("error $code")
        }
    }

    /**
     * Returns showSuccessCode() when the ad opened; an ad shows once. Without a listener, the one
     * set by setAdListener hears the ad.
     */
    fun show(listener: AdListener? = adListener): Int {
        // The given listener, or the stored one by default, replaces the stored one before the
        // checks, so it is kept even when NOT_LOADED is returned.
        adListener = listener
        val activity = activity
        if (!loaded || activity == null) return NOT_LOADED
        loaded = false
        AdNetwork.show(activity, false, object : AdNetwork.Listener {
            override fun onShown() {
                adListener?.onAdShown(this@InterstitialAd)
            }

            override fun onClicked() {
                adListener?.onAdClicked(this@InterstitialAd)
            }

            override fun onCompleted(reward: Int) {}

            override fun onClosed() {
                adListener?.onAdClosed()
            }
        })
        return SHOW_SUCCESS
    }

    fun destroy() {
        loaded = false
        adListener = null
        activity = null
    }

    companion object {
        private const val SHOW_SUCCESS = 0
        private const val NOT_LOADED = 1

        fun showSuccessCode(): Int = SHOW_SUCCESS
    }
}
