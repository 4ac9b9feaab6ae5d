/*
 * Covers the plugin slots, console widgets and bottom widget the tutorial launcher places in Home.
 * Each test starts Home through HomeRule, takes the launcher from getActiveDlPlugin, and posts
 * events on the default EventBus. It then advances the main looper by simulated seconds so delayed
 * view swaps finish. Views are found by id inside each slot or container and compared by text,
 * colour or visibility. waitUntilShown adds a real-time poll for work that finishes off the
 * simulated clock.
 */
package com.ss.arison.plugins

import android.app.PendingIntent
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.arison.R
import com.ss.arison.a3is.A3isTutorialLauncher
import com.ss.arison.model.ColorSetting
import com.ss.arison.model.ConsoleStyleEvent
import com.ss.arison.model.ConsoleWidgetEvent
import com.ss.arison.model.PluginsEnableEvent
import com.ss.arison.multiple.PluginsEvent
import com.ss.arison.views.BoundaryView
import com.ss.berris.event.PurchaseEvent
import com.ss.berris.home.DialogTaps
import com.ss.berris.home.Home
import com.ss.berris.home.HomeRule
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.feed.NotificationEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** The launcher Home runs, with its plugin slots, console widgets and bottom widget. */
@RunWith(RobolectricTestRunner::class)
class LauncherPluginsTest {

    @get:Rule
    val homes = HomeRule()

    private lateinit var host: Home
    private lateinit var launcher: A3isTutorialLauncher

    @Before
    fun createLauncher() {
        host = homes.start()
        launcher = host.getActiveDlPlugin() as A3isTutorialLauncher
    }

    /**
     * Advances the main looper's clock by whole seconds, running each task that falls due in that
     * span.
     */
    private fun idle(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }

    /**
     * Polls for at most ten real seconds, idling one simulated second and sleeping 10 ms per
     * round. It returns even if the view never becomes visible.
     */
    private fun waitUntilShown(view: View) {
        val end = System.currentTimeMillis() + 10000
        while (view.visibility != View.VISIBLE && System.currentTimeMillis() < end) {
            idle(1)
            Thread.sleep(10)
        }
    }

    /**
     * Generic wrapper so the call site names the expected view type and gets null when the id is
     * absent.
     */
    private fun <T : View> ViewGroup.find(id: Int): T? = findViewById(id)

    @Test
    fun slotsShowTheirPluginsFedSwappedAndTinted() {
        val slots = host.findViewById<ViewGroup>(R.id.plugins)
        // At start there are two slots. The first is a clock showing the current HH:mm with title
        // READY, the second shows today's day of month.
        assertEquals(2, slots.childCount)
        val now = Date()
        val clock = slots.getChildAt(0) as ViewGroup
        assertEquals(SimpleDateFormat("HH:mm", Locale.ENGLISH).format(now), clock.find<TextView>(R.id.text_time)!!.text.toString())
        assertEquals("READY", clock.find<TextView>(R.id.console_title)!!.text.toString())
        val dateBattery = slots.getChildAt(1) as ViewGroup
        assertEquals(SimpleDateFormat("dd", Locale.ENGLISH).format(now), dateBattery.find<TextView>(R.id.date_day)!!.text.toString())

        // Plugin ids 5 and 6 replace both slots. After six seconds, slot 0 must hold a radar view
        // titled INTERCEPTION READY with no clock, and slot 1 a memory view.
        EventBus.getDefault().post(PluginsEvent(listOf(5, 6)))
        idle(6)
        assertEquals(2, slots.childCount)
        val radar = slots.getChildAt(0) as ViewGroup
        assertNotNull(radar.find<View>(R.id.radarView))
        assertNull(radar.find<View>(R.id.text_time))
        assertEquals("INTERCEPTION READY", radar.find<TextView>(R.id.console_title)!!.text.toString())
        assertNotNull((slots.getChildAt(1) as ViewGroup).find<View>(R.id.memoryTv))

        // A THEME colour of 0xFFFF5500 must reach the new radar slot's text1 at once, with no
        // idling between the post and the check.
        EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.THEME, 0xFFFF5500.toInt()))
        assertEquals(0xFFFF5500.toInt(), radar.find<TextView>(R.id.text1)!!.currentTextColor)
    }

    @Test
    fun disabledPluginsTakeNoMoreThemeColour() {
        val slots = host.findViewById<ViewGroup>(R.id.plugins)
        val title = (slots.getChildAt(0) as ViewGroup).find<TextView>(R.id.console_title)!!
        val before = title.currentTextColor
        // Disabling removes every slot. The title taken beforehand must keep its old colour, so a
        // removed plugin no longer follows theme posts.
        EventBus.getDefault().post(PluginsEnableEvent(false))
        EventBus.getDefault().post(ColorSetting(ITextureAris.ColorType.THEME, 0xFFFF5500.toInt()))
        assertEquals(0, slots.childCount)
        assertEquals(before, title.currentTextColor)
    }

    @Test
    fun storedThemeColourTintsTheSlotsAtStart() {
        // The colour is stored in config before a second Home start. Both slots of that Home must
        // carry it from creation, with no event posted.
        InternalConfigs(host).setTextColor(ITextureAris.ColorType.THEME, 0xFFFF5500.toInt())
        val slots = homes.start().findViewById<ViewGroup>(R.id.plugins)
        for (i in 0..1) {
            assertEquals(0xFFFF5500.toInt(), (slots.getChildAt(i) as ViewGroup).find<TextView>(R.id.console_title)!!.currentTextColor)
        }
    }

    @Test
    fun consoleWidgetEventShowsThatWidget() {
        val console = host.findViewById<ViewGroup>(R.id.console_widget_container)
        // Pairs each widget id with the view it must add. The container must hold exactly one
        // child after each, so every new widget replaces the previous one.
        mapOf(2 to R.id.matrix, 11 to R.id.codingView, 5 to R.id.ironman_suit).forEach { (id, viewId) ->
            EventBus.getDefault().post(ConsoleWidgetEvent(id))
            idle(1)
            assertEquals(1, console.childCount)
            assertNotNull("widget $id", console.find<View>(viewId))
        }
    }

    @Test
    fun consoleStyleRewrapsBottomWidgetAndDisableRemovesIt() {
        val placeholder = host.findViewById<ViewGroup>(R.id.filesystem_placeholder)
        assertEquals(View.VISIBLE, placeholder.visibility)
        assertNotNull(placeholder.find<View>(R.id.terminal_console))

        // Style 1 wraps the bottom widget in a single CardView and style 2 in a BoundaryView. The
        // file list must survive both rewraps.
        EventBus.getDefault().post(ConsoleStyleEvent(1))
        idle(2)
        assertEquals(1, placeholder.childCount)
        assertTrue(placeholder.getChildAt(0) is CardView)
        assertNotNull(placeholder.find<View>(R.id.filesystem_recyclerView))

        EventBus.getDefault().post(ConsoleStyleEvent(2))
        idle(2)
        assertTrue(placeholder.find<View>(R.id.boundaryView) is BoundaryView)
        assertNotNull(placeholder.find<View>(R.id.filesystem_recyclerView))

        // The console icon opens a dialog. Its list is measured at 600 px wide and laid out by
        // hand so the first row gets bounds the touch below can hit.
        placeholder.find<View>(R.id.console_icon)!!.performClick()
        idle(1)
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 600, list.measuredHeight)
        val first = list.getChildAt(0)
        val x = first.width / 2f
        val y = first.top + first.height / 2f
        // A down and then an up at the first row's centre, 10 ms apart. That pick must hide and
        // empty the placeholder and store widget id -1.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
        idle(1)

        assertEquals(View.GONE, placeholder.visibility)
        assertEquals(0, placeholder.childCount)
        assertEquals(-1, InternalConfigs(host).widgetId)
    }

    @Test
    fun locationCardLoadsItsImageAndPulses() {
        // Widget 3 loads its image asynchronously, so the test waits for the location icon to
        // show. Two more seconds then give the agent texts time to fill in.
        EventBus.getDefault().post(ConsoleWidgetEvent(3))
        val console = host.findViewById<ViewGroup>(R.id.console_widget_container)
        waitUntilShown(console.find<View>(R.id.icon_location)!!)
        assertNotNull(console.find<ImageView>(R.id.location_view)!!.drawable)
        assertEquals(View.VISIBLE, console.find<View>(R.id.icon_location)!!.visibility)
        idle(2)
        assertEquals("CODE X", console.find<TextView>(R.id.agent_name_tv)!!.text.toString())
        assertEquals(host.getString(R.string.agent_located), console.find<TextView>(R.id.agent_located_tv)!!.text.toString())
    }

    @Test
    fun replacedLocationCardStopsAndHidesItsBlinkingIcon() {
        EventBus.getDefault().post(ConsoleWidgetEvent(3))
        val icon = host.findViewById<ViewGroup>(R.id.console_widget_container).find<View>(R.id.icon_location)!!
        waitUntilShown(icon)
        idle(1)
        // Swapping widget 3 for widget 4 must set the old card's icon INVISIBLE at once, with no
        // idling.
        EventBus.getDefault().post(ConsoleWidgetEvent(4))
        assertEquals(View.INVISIBLE, icon.visibility)
    }

    @Test
    fun tappingANotificationWhoseAppCancelledItsIntentDoesNothing() {
        EventBus.getDefault().post(ConsoleWidgetEvent(4))
        // The pending intent is cancelled before the notification is posted, so tapping its row
        // has nothing to send and no activity may start.
        val intent = PendingIntent.getActivity(host, 0, Intent("chat"), PendingIntent.FLAG_IMMUTABLE).apply { cancel() }
        EventBus.getDefault().post(NotificationEvent("com.example.chat", "Hi", "Lunch?", intent))
        DialogTaps.tapItem(host.findViewById<ViewGroup>(R.id.console_widget_container).find(R.id.recyclerView)!!, 0)
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun batteryBroadcastReachesEveryFormOfTheStatusFeed() {
        // Plugins 3 and 1 fill both slots. The sticky-style broadcast of level 57 out of scale 100
        // while charging must show "57%" and "CHARGING" in each slot.
        EventBus.getDefault().post(PluginsEvent(listOf(3, 1)))
        idle(6)
        host.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 57)
            .putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        idle(1)
        val slots = host.findViewById<ViewGroup>(R.id.plugins)
        for (i in 0..1) {
            val slot = slots.getChildAt(i) as ViewGroup
            assertEquals("57%", slot.find<TextView>(R.id.grid_percent)!!.text.toString())
            assertEquals("CHARGING", slot.find<TextView>(R.id.grid_status)!!.text.toString())
        }
    }

    @Test
    fun bottomWidgetStaysLockedUntilPremium() {
        val placeholder = host.findViewById<ViewGroup>(R.id.filesystem_placeholder)
        val content = placeholder.find<ViewGroup>(R.id.console_content)!!
        // The lock is taken as the last child of the console content. It must be visible and
        // clickable until PurchaseEvent(true, false) arrives, after which it is GONE and
        // filesystem_locked is stored as false.
        val lock = content.getChildAt(content.childCount - 1)
        assertEquals(View.VISIBLE, lock.visibility)
        assertTrue(lock.hasOnClickListeners())

        EventBus.getDefault().post(PurchaseEvent(true, false))
        idle(1)
        assertEquals(View.GONE, lock.visibility)
        assertEquals(false, InternalConfigs(host).getBoolean("filesystem_locked", true))
    }

    @Test
    fun setPluginStoresTheSlotAndUnknownTypesGetTheSlotDefault() {
        val slots = host.findViewById<ViewGroup>(R.id.plugins)
        (launcher as IPluginSetting).setPlugin(1, 6)
        idle(3)
        assertNotNull((slots.getChildAt(0) as ViewGroup).find<View>(R.id.memoryTv))
        assertEquals(6, PluginSlots(host).getSlotPluginId(1))

        // Id -1 is not a known plugin, so each slot falls back to its default: the clock in the
        // first slot and the date in the second.
        EventBus.getDefault().post(PluginsEvent(listOf(-1, -1)))
        idle(6)
        assertNotNull((slots.getChildAt(0) as ViewGroup).find<View>(R.id.text_time))
        assertNotNull((slots.getChildAt(1) as ViewGroup).find<View>(R.id.date_day))
    }
}
