package com.ss.berris.home

import android.net.Uri
import android.os.Looper
import android.view.View
import aris.hacker.launcher.ironman2.R
import com.ss.berris.impl.AppUtils
import indi.shinado.piping.saas.SObject
import indi.shinado.piping.saas.SaasBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeDialogsTest {

    @get:Rule
    val homes = HomeRule()

    @Test
    fun rateUsAndUpdateDialogsOpenAndTheirButtonsAct() {
        val home = homes.start()
        val results = ArrayList<Boolean>()

        home.rateUs { results.add(it) }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=${home.packageName}"),
                shadowOf(home).nextStartedActivity.data)
        home.rateUs { results.add(it) }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dismiss).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, false), results)

        UpdateHelper(home).showUpdateDialog("test")
        val update = ShadowDialog.getLatestDialog()
        update.findViewById<View>(R.id.btn_update).performClick()
        assertFalse(update.isShowing)
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=aris.hacker.launcher.ironman2"),
                shadowOf(home).nextStartedActivity.data)
    }

    @Test
    fun aRedeemCodeUnlocksPremiumOnlyOnce() {
        val home = homes.start()
        SaasBackend.with(home)
        SObject("Codes", null, mapOf("code" to "ARIS-1")).save(null)

        home.redeem("NOPE")
        assertFalse(AppUtils.isPremium())
        home.redeem("ARIS-1")
        assertTrue(AppUtils.isPremium())
    }
}
