/*
 * Callbacks a rewarded video ad reports through, from the load result to the reward and close.
 */
package com.ss.common.ads

interface RewardedVideoListener {
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdFailedToLoad(errorCode: Int)
    fun onRewardedVideoAdOpened()
    fun onRewardedVideoStarted()
    fun onRewardedVideoCompleted()
    fun onRewarded(amount: Int)
    fun onRewardedVideoAdClosed()
}
