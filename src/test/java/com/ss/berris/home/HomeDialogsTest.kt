/*
 * Checks dialogs and events handled by Home: rate-us and update prompts, code redemption, login, a
 * cancelled-subscription notice, progress dialogs, reset, and a restart held back while an ad
 * shows. Each test starts Home through HomeRule and acts through buttons on the latest dialog or
 * posts on the default EventBus. It then reads the next intent started from the activity's shadow.
 */
package com.ss.berris.home

import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import adnetwork.AdNetwork
import aris.hacker.launcher.ironman2.R
import com.ss.berris.accounts.LoginActivity
import com.ss.berris.dialogs.ProgressDialogs
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.impl.AppUtils
import com.ss.berris.premium.PremiumChangedEvent
import com.ss.berris.themes.ResetEvent
import indi.shinado.piping.account.LoginRequestEvent
import indi.shinado.piping.config.RestartEvent
import indi.shinado.piping.saas.SObject
import indi.shinado.piping.saas.SaasBackend
import org.greenrobot.eventbus.EventBus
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

        // The rateUs callback gets true after the OK button, which also opens the store page for
        // Home's own package, and false after dismiss.
        home.rateUs { results.add(it) }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=${home.packageName}"),
                shadowOf(home).nextStartedActivity.data)
        home.rateUs { results.add(it) }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dismiss).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, false), results)

        // The update button must close its dialog and open the store page of the fixed package
        // aris.hacker.launcher.ironman2, whatever package is running.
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
        // Binds the backend to Home and stores one code. An unknown code leaves premium off, and
        // the stored code turns it on.
        SaasBackend.with(home)
        SObject("Codes", null, mapOf("code" to "ARIS-1")).save(null)

        home.redeem("NOPE")
        assertFalse(AppUtils.isPremium())
        home.redeem("ARIS-1")
        assertTrue(AppUtils.isPremium())

        // With premium reset, the same code must not unlock again, so a code counts only on its
        // first redeem.
        AppConfigStore(home).setPremium(false)
        home.redeem("ARIS-1")
        assertFalse(AppUtils.isPremium())
    }

    @Test
    fun loginPremiumCancelledAndProgressDialogsOpenAndTheirButtonsAct() {
        val home = homes.start()

        EventBus.getDefault().post(LoginRequestEvent())
        // A login request must start LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)

        // PremiumChangedEvent(false, true) must show a dialog built on Home itself. Its support
        // button closes it and starts an ACTION_SENDTO intent.
        EventBus.getDefault().post(PremiumChangedEvent(false, true))
        val cancelled = ShadowDialog.getLatestDialog()
        assertEquals(home, (cancelled.context as ContextWrapper).baseContext)
        cancelled.findViewById<View>(R.id.btn_contact_support).performClick()
        assertFalse(cancelled.isShowing)
        assertEquals(Intent.ACTION_SENDTO, shadowOf(home).nextStartedActivity.action)

        // The helper must return a showing dialog whose title and content views hold the two
        // strings passed.
        val progress = ProgressDialogs.showProgressDialog(home, "Purchase", "Checking")
        assertTrue(progress.isShowing)
        assertEquals(listOf("Purchase", "Checking"), listOf(R.id.progress_title, R.id.progress_content)
                .map { progress.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun resetClearsTheConsoleAndRelaunches() {
        val home = homes.start()
        val output = home.findViewById<TextView>(R.id.console_output)
        output.text = "ls"

        // Reset empties the console text synchronously, finishes Home and starts a fresh Home.
        EventBus.getDefault().post(ResetEvent())
        assertEquals("", output.text.toString())
        assertTrue(home.isFinishing)
        assertEquals(Home::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }

    @Test
    fun aRestartWaitsForTheShowingAdToClose() {
        // fill is static and shared across tests, so it is reset in finally even when an assertion
        // fails.
        AdNetwork.fill = true
        try {
            val home = homes.start()
            home.displayAd(0)
            DialogTaps.idle()
            assertTrue(home.isAdShowing())

            // While the ad shows, the restart must not finish Home. Dismissing the ad dialog lets
            // it finish and start Home again with the action in the int extra "action".
            EventBus.getDefault().post(RestartEvent(RestartEvent.ACTION_APPLY_THEME, "preview", "free"))
            assertFalse(home.isFinishing)
            ShadowDialog.getLatestDialog().dismiss()
            DialogTaps.idle()
            assertTrue(home.isFinishing)
            assertEquals(RestartEvent.ACTION_APPLY_THEME, shadowOf(home).nextStartedActivity.getIntExtra("action", 0))
        } finally {
            AdNetwork.fill = false
        }
    }
}
