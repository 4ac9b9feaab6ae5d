/*
 * A rewarded ad over AdNetwork. load stores the activity and listener and requests the ad. show
 * plays the ad with the rewarded flag once it has loaded, clearing the flag so one load gives one
 * show. Network events map onto the listener: shown fires opened then started, completed fires
 * completed then onRewarded with the network's amount, and closed fires closed.
 */
package com.ss.common.ads

import adnetwork.AdNetwork
import android.app.Activity
import android.content.Context

/**
 * A video ad that rewards only when it plays to the end.
 */
class RewardedVideoAd {
    private var activity: Activity? = null
    private var listener: RewardedVideoListener? = null
    private var loaded = false

    fun load(activity: Activity, adUnitId: String, listener: RewardedVideoListener) {
        this.activity = activity
        this.listener = listener
        AdNetwork.request(adUnitId) { code ->
            loaded = code == 0
            if (loaded) listener.onRewardedVideoAdLoaded() else listener.onRewardedVideoAdFailedToLoad(code)
        }
    }

    fun show() {
        val activity = activity
        // Without a finished load or an activity, show does nothing and the listener hears
        // nothing.
        if (!loaded || activity == null) return
        loaded = false
        AdNetwork.show(activity, true, object : AdNetwork.Listener {
            override fun onShown() {
                listener?.onRewardedVideoAdOpened()
                listener?.onRewardedVideoStarted()
            }

            override fun onClicked() {}

            override fun onCompleted(reward: Int) {
                listener?.onRewardedVideoCompleted()
                listener?.onRewarded(reward)
            }

            override fun onClosed() {
                listener?.onRewardedVideoAdClosed()
            }
        })
    }

    fun destroy(context: Context) {
        loaded = false
        listener = null
        activity = null
    }
}
