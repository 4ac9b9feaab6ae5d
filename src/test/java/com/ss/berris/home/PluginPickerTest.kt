/*
 * Drives the plugin picker opened from the first slot's icon. Unlocked picks are stored for slot 1
 * in PluginSlots. Locked picks are previewed in the slot and then go through a purchase and an ad
 * gate, whose outcome depends on AdNetwork.fill. Under remote selector type 2, locked picks go
 * through premium and then a set-as-home offer instead. Items are tapped with real touch events
 * through tapItem, and the main looper is idled after each tap.
 */
package com.ss.berris.home

import adnetwork.AdNetwork
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import aris.hacker.launcher.ironman2.R
import com.ss.arison.a3is.SetHomeHintActivity
import com.ss.arison.plugins.PluginSlots
import com.ss.berris.home.DialogTaps.idle
import com.ss.berris.home.DialogTaps.latest
import com.ss.berris.home.DialogTaps.tapItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PluginPickerTest {

    @get:Rule
    val homes = HomeRule()

    /**
     * The tests read the choice for this first child of the plugins container from PluginSlots as
     * slot 1.
     */
    private fun slot(home: Home): View = home.findViewById<ViewGroup>(R.id.plugins).getChildAt(0)

    /** Taps the icon of the first slot's frame. */
    private fun openPicker(): Home {
        val home = homes.start()
        // Two hundred milliseconds of virtual time let the picker dialog appear before latest() is
        // read.
        slot(home).findViewById<View>(R.id.console_icon).performClick()
        idle(200)
        return home
    }

    @Test
    fun unlockedPickReplacesTheSlotsPlugin() {
        val home = openPicker()
        // Picking position 2 is expected to store plugin id 2 for slot 1 and close the picker.
        tapItem(latest().findViewById<RecyclerView>(R.id.recyclerView)!!, 2)
        assertEquals(2, PluginSlots(home).getSlotPluginId(1))
        assertFalse(latest().isShowing)
    }

    @After
    fun noFill() {
        AdNetwork.fill = false
    }

    /** A locked pick is previewed; the unpaid purchase closes the picker and leads to the ad gate. */
    private fun pickLockedThenBuy(fill: Boolean): Home {
        val home = openPicker()
        val picker = latest()
        // Position 5 is locked: it is expected to show in the slot at once, while the stored
        // plugin type for slot 1 stays 0.
        tapItem(picker.findViewById<RecyclerView>(R.id.recyclerView)!!, 5)
        assertNotNull(slot(home).findViewById<View>(R.id.radarView))
        assertEquals(0, PluginSlots(home).getPluginType(1))
        // The unpaid tap closes the picker, so the latest dialog is then the ad gate.
        picker.findViewById<View>(R.id.btn_earn_points)!!.performClick()
        idle()
        assertFalse(picker.isShowing)

        // The fill is set only after the picker has closed, just before the gate's earn-points tap
        // requests the ad.
        AdNetwork.fill = fill
        val gate = latest()
        gate.findViewById<View>(R.id.btn_earn_points)!!.performClick()
        idle(10000)
        // With a filled network, VIDEO_MS of virtual time plays the ad; after its dialog is
        // dismissed, a second tap on the gate claims the unlock.
        if (fill) {
            idle(AdNetwork.VIDEO_MS)
            latest().dismiss()
            idle(10000)
            gate.findViewById<View>(R.id.btn_earn_points)!!.performClick()
            idle()
        }
        return home
    }

    @Test
    fun lockedPickWhoseAdFailsBringsTheAppliedPluginBack() {
        val home = pickLockedThenBuy(false)
        // text_time should belong to the plugin applied before the preview, so finding it shows
        // the preview was undone.
        assertNotNull(slot(home).findViewById<View>(R.id.text_time))
    }

    @Test
    fun lockedPickPassingTheAdGateKeepsIt() {
        val home = pickLockedThenBuy(true)
        assertNotNull(slot(home).findViewById<View>(R.id.radarView))
        // A passed gate keeps the preview's view and stores plugin id 5 for slot 1.
        assertEquals(5, PluginSlots(home).getSlotPluginId(1))
    }

    /**
     * Under selector type 2 an unlocked pick replaces the slot's plugin; a locked one asks for
     * premium, and when that is declined offers the free unlock by setting this app as home.
     */
    @Test
    fun selectorType2HandsOnItsPickAndItsPurchaseRequest() {
        homes.remoteValue("plugin_selector_type", "2")
        homes.remoteValue("free_by_set_default", "true")
        // A second home app is registered for the main home intent, which the set-as-home offer
        // below is expected to act on.
        val otherHome = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "other.home"; name = "Home" } }
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
                .addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), otherHome)
        val home = openPicker()
        tapItem(latest().findViewById<RecyclerView>(R.id.recyclerView)!!, 2)
        assertEquals(2, PluginSlots(home).getSlotPluginId(1))

        slot(home).findViewById<View>(R.id.console_icon).performClick()
        // The locked pick opens the premium dialog, and cancelling it brings up the set-as-home
        // offer.
        tapItem(latest().findViewById<RecyclerView>(R.id.recyclerView)!!, 5)
        latest().findViewById<View>(R.id.btn_cancel)!!.performClick()
        idle()
        latest().findViewById<View>(R.id.btn_ok)!!.performClick()
        // The ok tap is expected to start SetHomeHintActivity and then a home-category intent,
        // which are popped in that order.
        assertEquals(SetHomeHintActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(shadowOf(home).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }
}
