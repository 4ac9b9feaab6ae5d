/*
 * Checks the premium purchase dialog and the landscape offer. checkPremium opens a dialog that
 * must show the store prices. Picking the single plan, going premium and then cancelling reports
 * PURCHASE_CANCELLED. If StoreService was told the next purchase is paid, it reports
 * PURCHASED_SINGLE and records premium_single instead. In landscape, a non-premium Home asks for
 * premium on start, and going on requests portrait. A Home started again in portrait with the same
 * intent then shows the locked-mode title.
 */
package com.ss.berris.store

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.TextView
import aris.hacker.launcher.ironman2.R
import billing.store.StoreService
import com.ss.berris.PremiumDialogListener
import com.ss.berris.home.DialogTaps.idle
import com.ss.berris.home.DialogTaps.latest
import com.ss.berris.home.DialogTaps.texts
import com.ss.berris.home.HomeRule
import com.ss.berris.impl.AppConfigStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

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
        // The prices are searched for in every text of the dialog, so only the amounts shown
        // matter, not where they sit.
        val shown = texts(dialog.window!!.decorView)
        assertTrue(shown.toString(), shown.any { it.contains("$0.99") })
        assertTrue(shown.toString(), shown.any { it.contains("$14.99") })

        dialog.findViewById<View>(R.id.premium_selection_single)!!.performClick()
        dialog.findViewById<View>(R.id.btn_go_premium)!!.performClick()
        idle()
        // Cancel is tapped after the purchase attempt in both tests, so the reported status
        // differs only by whether StoreService marked that purchase paid.
        dialog.findViewById<View>(R.id.btn_cancel)!!.performClick()
        idle()

        assertEquals(PremiumDialogListener.PurchaseStatus.PURCHASE_CANCELLED, reported)
    }

    @Test
    fun aPaidSinglePurchaseIsRecordedAndReported() {
        val home = homes.start()
        var reported: PremiumDialogListener.PurchaseStatus? = null
        home.checkPremium(false, "test") { reported = it }
        idle()
        val dialog = latest()
        // Set before the tap that starts the purchase, so that purchase is the paid one.
        StoreService.setNextPurchasePaid(true)
        dialog.findViewById<View>(R.id.premium_selection_single)!!.performClick()
        dialog.findViewById<View>(R.id.btn_go_premium)!!.performClick()
        idle()
        dialog.findViewById<View>(R.id.btn_cancel)!!.performClick()
        idle()

        assertEquals(PremiumDialogListener.PurchaseStatus.PURCHASED_SINGLE, reported)
        assertTrue(AppConfigStore(home).purchasedItems().contains("premium_single"))
    }

    /** In landscape a non-premium user is asked to go premium; going on reopens portrait with the offer. */
    @Test
    @Config(qualifiers = "land")
    fun landscapeAsksForPremiumAndOpensTheLandscapeOffer() {
        val home = homes.start()
        latest().findViewById<View>(R.id.btn_go_premium)!!.performClick()
        idle()
        // Home only requests portrait. The configuration is switched by hand below with
        // setQualifiers, and then Home is started again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.requestedOrientation)

        RuntimeEnvironment.setQualifiers("port")
        // Reusing home.intent gives the portrait Home the same extras. Its latest dialog must
        // carry the locked-mode title.
        homes.start(home.intent)
        assertEquals(home.getString(R.string.car_mode_locked_title),
                latest().findViewById<TextView>(R.id.premium_dialog_title_tv)!!.text.toString())
    }
}
