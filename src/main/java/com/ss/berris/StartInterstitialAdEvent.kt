/*
 * Carries the source, placement and premium flag of an interstitial ad request.
 */
package com.ss.berris

class StartInterstitialAdEvent(val source: String, val placement: Int, val showPremium: Boolean)
