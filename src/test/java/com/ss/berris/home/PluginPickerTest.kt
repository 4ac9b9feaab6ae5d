package com.ss.berris.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import aris.hacker.launcher.ironman2.R
import com.ss.arison.plugins.PluginSlots
import com.ss.berris.home.DialogTaps.idle
import com.ss.berris.home.DialogTaps.latest
import com.ss.berris.home.DialogTaps.tapItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PluginPickerTest {

    @get:Rule
    val homes = HomeRule()

    private val previews = ArrayList<Pair<Int, Boolean>>()

    private fun openPicker(): Pair<Home, Int> {
        val home = homes.start()
        val applied = PluginSlots(home).getPluginType(1)
        home.selectPlugins(1, applied) { id, reset -> previews.add(id to reset) }
        idle(200)
        return home to applied
    }

    @Test
    fun unlockedPickReplacesTheSlotsPlugin() {
        val (home, _) = openPicker()
        tapItem(latest().findViewById<RecyclerView>(R.id.recyclerView)!!, 2)
        assertEquals(2, PluginSlots(home).getSlotPluginId(1))
        assertFalse(latest().isShowing)
    }

    @Test
    fun lockedPickWithoutPurchaseKeepsTheAppliedPlugin() {
        val (home, applied) = openPicker()
        val picker = latest()
        tapItem(picker.findViewById<RecyclerView>(R.id.recyclerView)!!, 5)

        val premium = latest()
        assertTrue(premium !== picker)
        premium.findViewById<View>(R.id.btn_go_premium)!!.performClick()
        idle()
        premium.findViewById<View>(R.id.btn_cancel)!!.performClick()
        idle()

        assertEquals(applied, PluginSlots(home).getPluginType(1))
        assertTrue(previews.none { it.first == 5 })
    }
}
