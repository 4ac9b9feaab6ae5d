package com.ss.berris.store

import android.view.View
import aris.hacker.launcher.ironman2.R
import com.ss.berris.ads.AdsHelper
import com.ss.berris.home.Home
import indi.shinado.piping.bridge.IConfigBridge

/**
 * The earn-points dialog for one locked item; without showPurchase it offers no purchase.
 */
class UnlockDialog(home: Home, from: String, preview: String, private val showPurchase: Boolean, ads: AdsHelper) : EarnPointsDialog(home, from, preview) {

    override fun showContent() {
        super.showContent()
        if (!showPurchase) findView<View>(R.id.btn_go_premium)?.visibility = View.GONE
    }

    fun display(then: (IConfigBridge.Status) -> Unit) = showThen(then)
}
