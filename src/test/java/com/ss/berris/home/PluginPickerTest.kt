package com.ss.berris.home

import adnetwork.AdNetwork
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import aris.hacker.launcher.ironman2.R
import com.ss.arison.plugins.PluginSlots
import com.ss.berris.home.DialogTaps.idle
import com.ss.berris.home.DialogTaps.latest
import com.ss.berris.home.DialogTaps.tapItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    @After
    fun noFill() {
        AdNetwork.fill = false
    }

    /** A locked pick is previewed; the unpaid purchase closes the picker and leads to the ad gate. */
    private fun pickLockedThenBuy(fill: Boolean): Int {
        val (_, applied) = openPicker()
        val picker = latest()
        tapItem(picker.findViewById<RecyclerView>(R.id.recyclerView)!!, 5)
        assertEquals(listOf(5 to false), previews)
        picker.findViewById<View>(R.id.btn_earn_points)!!.performClick()
        idle()
        assertFalse(picker.isShowing)

        AdNetwork.fill = fill
        val gate = latest()
        gate.findViewById<View>(R.id.btn_earn_points)!!.performClick()
        idle(10000)
        if (fill) {
            idle(AdNetwork.VIDEO_MS)
            latest().dismiss()
            idle(10000)
            gate.findViewById<View>(R.id.btn_earn_points)!!.performClick()
            idle()
        }
        return applied
    }

    @Test
    fun lockedPickWhoseAdFailsBringsTheAppliedPluginBack() {
        val applied = pickLockedThenBuy(false)
        assertEquals(applied to true, previews.last())
    }

    @Test
    fun lockedPickPassingTheAdGateKeepsIt() {
        pickLockedThenBuy(true)
        assertEquals(5 to true, previews.last())
    }
}
