package com.ss.berris.setup

import aris.hacker.launcher.ironman2.R
import com.ss.arison.model.ConsoleStyleEvent
import com.ss.berris.home.Home
import com.ss.berris.setup.DialogTaps.choose
import com.ss.berris.setup.DialogTaps.done
import com.ss.berris.setup.DialogTaps.idle
import com.ss.berris.setup.DialogTaps.latest
import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SetupDialogsTest {

    private val styles = ArrayList<Int>()

    @Subscribe
    fun onStyle(event: ConsoleStyleEvent) {
        styles.add(event.style)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    private fun startHome(): Home {
        val home = Robolectric.buildActivity(Home::class.java).setup().get()
        idle(60000)
        ShadowDialog.reset()
        return home
    }

    @Test
    fun skippedStepShowsNothingAndReportsNotDisplayed() {
        val home = startHome()
        var report: Triple<Boolean, Boolean, Int>? = null
        ResultsDialog(home, true, home.getAdsHelper()).display(true) { displayed, applied, clicks ->
            report = Triple(displayed, applied, clicks)
        }
        assertEquals(Triple(false, false, 0), report)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun pickedConsoleStyleAndResultDisplayAreStoredAndReported() {
        val home = startHome()
        EventBus.getDefault().register(this)
        var report: Triple<Boolean, Boolean, Int>? = null
        ConsoleDialog(home, false, home.getAdsHelper()).display(false) { displayed, applied, clicks ->
            report = Triple(displayed, applied, clicks)
        }
        choose(latest(), 3)
        choose(latest(), 2)
        done(latest())
        assertEquals(Triple(true, true, 2), report)
        assertEquals(2, InternalConfigs(home).consoleStyle)
        assertEquals(listOf(3, 2), styles)

        home.config(IConfigBridge.RESULT)
        idle()
        choose(latest(), 2)
        latest().cancel()
        idle()
        assertEquals(2, InternalConfigs(home).resultView)
        assertFalse(latest().isShowing)
    }
}
