package com.ss.berris.ads

import android.content.Context
import config.RemoteConfigManager

/**
 * Where in the app an ad shows; each placement takes its ad unit from the remote settings.
 */
object AdPlacements {
    const val GENERAL = 0
    const val COLOR_TEMPLATE = 1
    const val RATE_US = 2
    const val THEMES = 3
    private const val INTERSTITIAL = 4
    private const val REWARD = 5

    fun getInterstitialPlacement(): Int = INTERSTITIAL

    fun getRewardPlacement(): Int = REWARD

    fun getAdUnitId(context: Context, placement: Int): String = RemoteConfigManager().getString(when (placement) {
        REWARD -> RemoteConfigManager.adIdRewardedVideo13
        INTERSTITIAL -> RemoteConfigManager.adIdRewardInterstitial13
        RATE_US -> RemoteConfigManager.adIdRateUs
        else -> RemoteConfigManager.adIdWindow15
    })
}
