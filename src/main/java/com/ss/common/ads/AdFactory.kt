/*
 * A singleton that hands out new, unconfigured interstitial and rewarded video ads on each call.
 */
package com.ss.common.ads

class AdFactory private constructor() {

    fun interstitialAd(): InterstitialAd = InterstitialAd()

    fun rewardedVideoAd(): RewardedVideoAd = RewardedVideoAd()

    companion object {
        val instance = AdFactory()

        fun createInterstitial(): InterstitialAd = instance.interstitialAd()
    }
}
