/*
 * Covers the ways a user earns or unlocks items: the earn-points dialog opened by the
 * unlock-widgets push, the free-apply path through the store page, and the two choices of
 * FreeMethodDialog. Each test is registered on EventBus in setUp and counts WidgetsUnlockedEvent
 * posts. tearDown unregisters the test and sets AdNetwork.fill back to false, so a test that lets
 * ads fill cannot carry that into the next test. Ad timing is driven with idle, and it is sized by
 * AdNetwork.VIDEO_MS where a video has to play to its end.
 */
package com.ss.berris.store

import adnetwork.AdNetwork
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import aris.hacker.launcher.ironman2.R
import billing.FreeMethodDialog
import com.ss.berris.home.Home
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.home.DialogTaps.idle
import com.ss.berris.home.DialogTaps.latest
import com.ss.berris.home.HomeRule
import com.ss.berris.premium.WidgetsUnlockedEvent
import config.RemoteConfigManager
import fcm.FcmPayload
import indi.shinado.piping.bridge.IConfigBridge
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EarnPointsTest {

    @get:Rule
    val homes = HomeRule()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Count of WidgetsUnlockedEvent posts; every rewarding test expects exactly 1, and the failing
     * path expects 0.
     */
    private var unlocked = 0

    @Subscribe
    fun onUnlocked(event: WidgetsUnlockedEvent) {
        unlocked++
    }

    @Before
    fun setUp() {
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        // fill is reached through the type rather than an instance, so it outlives a single test
        // and must be reset here.
        AdNetwork.fill = false
    }

    /** The unlock-widgets push opens the earn-points dialog; its button starts the reward flow. */
    private fun earnFromUnlockPush(premium: Boolean): Dialog {
        // Premium is stored before Home starts. The push flag in the start intent makes Home open
        // the earn-points dialog by itself, which is then the latest dialog.
        AppConfigStore(app).setPremium(premium)
        val intent = Intent(app, Home::class.java).putExtra("flag", FcmPayload.FLAG_UNLOCK_WIDGETS)
        homes.start(intent)
        val dialog = latest()
        dialog.findViewById<View>(R.id.btn_earn_points)!!.performClick()
        // The long idle lets the reward flow run through, whether it fails, waits on an ad or
        // completes. The earn dialog itself is returned so its button can be tapped again after
        // any ad dialog has been dismissed.
        idle(10000)
        return dialog
    }

    @Test
    fun premiumUserIsRewardedWithoutAnAd() {
        earnFromUnlockPush(true)
        // For a premium user, a second tap on the latest dialog's earn button must post exactly
        // one unlock and close that dialog.
        latest().findViewById<View>(R.id.btn_earn_points)!!.performClick()
        idle()
        assertEquals(1, unlocked)
        assertFalse(latest().isShowing)
    }

    @Test
    fun withoutPremiumTheAdFailsToLoadAndNothingIsUnlocked() {
        earnFromUnlockPush(false)
        // With no premium and no ad fill, the earn dialog closes, the failed toast shows, nothing
        // is recorded as purchased, and no unlock is posted.
        assertFalse(latest().isShowing)
        assertEquals(app.getString(R.string.failed), ShadowToast.getTextOfLatestToast())
        assertFalse(AppConfigStore(app).isPurchased())
        assertEquals(0, unlocked)
    }

    @Test
    fun aFilledVideoWatchedToTheEndIsRewarded() {
        // Fill is enabled before the push so that the reward flow finds an ad.
        AdNetwork.fill = true
        val earn = earnFromUnlockPush(false)
        // Idling for the whole video length plays it to the end. Dismissing the ad dialog and
        // tapping the earn dialog again then posts the unlock.
        idle(AdNetwork.VIDEO_MS)
        latest().dismiss()
        idle(10000)
        earn.findViewById<View>(R.id.btn_earn_points)!!.performClick()
        idle()
        assertEquals(1, unlocked)
    }

    @Test
    fun aFilledInterstitialIsShownAndClosingItRewards() {
        // This remote value switches the reward to an interstitial. Here, dismissing it right away
        // without extra idling is enough to be rewarded.
        homes.remoteValue(RemoteConfigManager.useIntAd4Reward, "true")
        AdNetwork.fill = true
        val earn = earnFromUnlockPush(false)
        latest().dismiss()
        idle(10000)
        earn.findViewById<View>(R.id.btn_earn_points)!!.performClick()
        idle()
        assertEquals(1, unlocked)
    }

    /** Leaving the free-apply dialog without an ad offers the store page, which applies the item. */
    @Test
    fun applyForFreeGoesThroughTheStorePage() {
        val home = homes.start()
        var reported: IConfigBridge.Status? = null
        // Cancelling the free-apply dialog brings up an AlertDialog whose positive button leads to
        // the store page.
        home.applyForFree("widget", "") { reported = it }
        latest().cancel()
        idle()
        (latest() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(IConfigBridge.Status.APPLIED, reported)
        // The store page is opened with an ACTION_VIEW intent, and the item is reported as
        // APPLIED.
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).nextStartedActivity.action)
    }

    @Test
    fun setDefaultChoiceUnlocksAndOpensTheHomeChooser() {
        val home = homes.start()
        FreeMethodDialog(home, "config", FreeMethodDialog.TYPE_SET_DEFAULT).show()
        latest().findViewById<View>(R.id.btn_ok)!!.performClick()
        // The unlock is read directly from AppConfigStore's preferences file under
        // default_home_unlocked.
        assertTrue(app.getSharedPreferences(AppConfigStore.PREFS, Context.MODE_PRIVATE).getBoolean("default_home_unlocked", false))
        // The first started activity is consumed here so that the next one can be checked for the
        // home category.
        shadowOf(home).nextStartedActivity // the set-home hint laid over the chooser
        assertTrue(shadowOf(home).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    /** The earn-points choice opens the free-premium screen and reports once the user is back. */
    @Test
    fun earnPointsChoiceReportsOnReturn() {
        val home = homes.start()
        var reported: IConfigBridge.Status? = null
        home.showFreeMethodDialog("config") { reported = it }
        latest().findViewById<View>(R.id.btn_ok)!!.performClick()
        idle()
        // The free-premium screen must be started, but nothing is reported yet.
        assertEquals(GoPremiumFreeActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        assertNull(reported)
        // Only after Home pauses and resumes is GO_EARN_POINTS reported.
        homes.controller.pause().resume()
        assertEquals(IConfigBridge.Status.GO_EARN_POINTS, reported)
    }
}
