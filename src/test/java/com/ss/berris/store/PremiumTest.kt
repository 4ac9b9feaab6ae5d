package com.ss.berris.store

import android.view.View
import aris.hacker.launcher.ironman2.R
import com.ss.berris.PremiumDialogListener
import com.ss.berris.home.DialogTaps.idle
import com.ss.berris.home.DialogTaps.latest
import com.ss.berris.home.DialogTaps.texts
import com.ss.berris.home.HomeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PremiumTest {

    @get:Rule
    val homes = HomeRule()

    @Test
    fun plansShowTheStorePricesAndAnUnpaidPurchaseIsReported() {
        val home = homes.start()
        var reported: PremiumDialogListener.PurchaseStatus? = null
        home.checkPremium(false, "test") { reported = it }
        idle()
        val dialog = latest()
        val shown = texts(dialog.window!!.decorView)
        assertTrue(shown.toString(), shown.any { it.contains("$0.99") })
        assertTrue(shown.toString(), shown.any { it.contains("$14.99") })

        dialog.findViewById<View>(R.id.premium_selection_single)!!.performClick()
        dialog.findViewById<View>(R.id.btn_go_premium)!!.performClick()
        idle()
        dialog.findViewById<View>(R.id.btn_cancel)!!.performClick()
        idle()

        assertEquals(PremiumDialogListener.PurchaseStatus.PURCHASE_CANCELLED, reported)
    }
}
