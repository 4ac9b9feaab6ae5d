/*
 * Checks setup dialogs that report through a (displayed, applied, clicks) callback. A
 * ResultsDialog told to skip must show nothing and report (false, false, 0). A ConsoleDialog must
 * store the last picked style and post one ConsoleStyleEvent per pick. Only the second test
 * registers on EventBus, and tearDown unregisters it.
 */
package com.ss.berris.setup

import aris.hacker.launcher.ironman2.R
import com.ss.arison.model.ConsoleStyleEvent
import com.ss.berris.home.DialogTaps.choose
import com.ss.berris.home.DialogTaps.done
import com.ss.berris.home.DialogTaps.idle
import com.ss.berris.home.DialogTaps.latest
import com.ss.berris.home.HomeRule
import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SetupDialogsTest {

    @get:Rule
    val homes = HomeRule()

    /**
     * Style of every ConsoleStyleEvent received, in posting order.
     */
    private val styles = ArrayList<Int>()

    @Subscribe
    fun onStyle(event: ConsoleStyleEvent) {
        styles.add(event.style)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun skippedStepShowsNothingAndReportsNotDisplayed() {
        val home = homes.start()
        // Clearing the recorded dialogs first means a null latest dialog below proves this call
        // showed none.
        ShadowDialog.reset()
        var report: Triple<Boolean, Boolean, Int>? = null
        ResultsDialog(home, true, home.getAdsHelper()).display(true) { displayed, applied, clicks ->
            report = Triple(displayed, applied, clicks)
        }
        // The report is checked right after display returns, so the skip path must call back
        // synchronously.
        assertEquals(Triple(false, false, 0), report)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun pickedConsoleStyleAndResultDisplayAreStoredAndReported() {
        val home = homes.start()
        EventBus.getDefault().register(this)
        var report: Triple<Boolean, Boolean, Int>? = null
        ConsoleDialog(home, false, home.getAdsHelper()).display(false) { displayed, applied, clicks ->
            report = Triple(displayed, applied, clicks)
        }
        // Two picks, 3 then 2: both events are posted in that order, the last pick is stored, and
        // clicks counts 2.
        choose(latest(), 3)
        choose(latest(), 2)
        done(latest())
        assertEquals(Triple(true, true, 2), report)
        assertEquals(2, InternalConfigs(home).consoleStyle)
        assertEquals(listOf(3, 2), styles)

        // The result-view dialog is opened through config(RESULT). A pick followed by cancel must
        // still store 2 and close the dialog.
        home.config(IConfigBridge.RESULT)
        idle()
        choose(latest(), 2)
        latest().cancel()
        idle()
        assertEquals(2, InternalConfigs(home).resultView)
        assertFalse(latest().isShowing)
    }
}
