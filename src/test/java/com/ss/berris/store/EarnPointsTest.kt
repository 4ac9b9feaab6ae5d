package com.ss.berris.store

import android.content.Intent
import android.view.View
import aris.hacker.launcher.ironman2.R
import com.ss.berris.home.Home
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.home.DialogTaps.idle
import com.ss.berris.home.DialogTaps.latest
import com.ss.berris.home.HomeRule
import com.ss.berris.premium.WidgetsUnlockedEvent
import fcm.FcmPayload
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EarnPointsTest {

    @get:Rule
    val homes = HomeRule()

    private val app = RuntimeEnvironment.getApplication()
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
    }

    /** The unlock-widgets push opens the earn-points dialog; its button starts the reward flow. */
    private fun earnFromUnlockPush(premium: Boolean): AppConfigStore {
        AppConfigStore(app).setPremium(premium)
        val intent = Intent(app, Home::class.java).putExtra("flag", FcmPayload.FLAG_UNLOCK_WIDGETS)
        homes.start(intent)
        latest().findViewById<View>(R.id.btn_earn_points)!!.performClick()
        idle(10000)
        return AppConfigStore(app)
    }

    @Test
    fun premiumUserIsRewardedWithoutAnAd() {
        earnFromUnlockPush(true)
        latest().findViewById<View>(R.id.btn_earn_points)!!.performClick()
        idle()
        assertEquals(1, unlocked)
        assertFalse(latest().isShowing)
    }

    @Test
    fun withoutPremiumTheAdFailsToLoadAndNothingIsUnlocked() {
        val store = earnFromUnlockPush(false)
        assertFalse(latest().isShowing)
        assertEquals(app.getString(R.string.failed), ShadowToast.getTextOfLatestToast())
        assertFalse(store.isPurchased())
        assertEquals(0, unlocked)
    }
}
