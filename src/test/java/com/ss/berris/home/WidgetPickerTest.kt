/*
 * Checks the widget picker dialog opened over a started Home. A tap on an item must store and post
 * the chosen widget, and closing without a choice must post only a refresh. The test registers
 * itself on the default EventBus after Home starts, and it counts ConsoleWidgetEvent ids and
 * RefreshEvent posts in its own fields. tearDown unregisters it so that a later test's events
 * never reach this instance.
 */
package com.ss.berris.home

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import aris.hacker.launcher.ironman2.R
import com.ss.arison.model.ConsoleWidgetEvent
import com.ss.berris.RefreshEvent
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.home.DialogTaps.idle
import com.ss.berris.home.DialogTaps.latest
import com.ss.berris.home.DialogTaps.tapItem
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WidgetPickerTest {

    @get:Rule
    val homes = HomeRule()

    /**
     * Widget id of every ConsoleWidgetEvent received, in posting order; staying empty means no
     * widget was picked.
     */
    private val shown = ArrayList<Int>()
    private var refreshes = 0

    @Subscribe
    fun onWidget(event: ConsoleWidgetEvent) {
        shown.add(event.widgetId)
    }

    @Subscribe
    fun onRefresh(event: RefreshEvent) {
        refreshes++
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Premium is stored before Home starts, so the picker opens with widgets unlocked. Registering
     * only after start keeps non-sticky events posted during start-up out of the counts.
     */
    private fun openPicker(): Home {
        AppConfigStore(RuntimeEnvironment.getApplication()).setPremium(true)
        val home = homes.start()
        EventBus.getDefault().register(this)
        WidgetPicker(home).show()
        idle(200)
        return home
    }

    @Test
    fun unlockedWidgetIsSelectedAndStored() {
        val home = openPicker()
        // Tapping position 1 must store and post widget id 2, close the dialog, and post no
        // refresh.
        tapItem(latest().findViewById<RecyclerView>(R.id.recyclerView)!!, 1)

        assertEquals(2, InternalConfigs(home).consoleWidgetId)
        assertEquals(listOf(2), shown)
        assertFalse(latest().isShowing)
        assertEquals(0, refreshes)
        // Starting Home again must show the picked widget's view in the console container, not
        // just record the id.
        assertNotNull(homes.start().findViewById<ViewGroup>(R.id.console_widget_container).findViewById<View>(R.id.matrix))
    }

    @Test
    fun plainCloseAsksForARefresh() {
        openPicker()
        latest().cancel()
        idle()
        assertEquals(1, refreshes)
        assertEquals(emptyList<Int>(), shown)
    }
}
