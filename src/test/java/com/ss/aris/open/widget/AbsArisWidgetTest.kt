/*
 * Runs under Robolectric to check when an AbsArisWidget subclass receives battery callbacks and
 * time refreshes. A minimal StatusWidget records each callback; the test sends battery broadcasts
 * and idles the main looper so queued receivers run before asserting.
 */
package com.ss.aris.open.widget

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ss.aris.open.pipes.pri.PRI
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AbsArisWidgetTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Records callbacks instead of drawing; enter runs its continuation at once.
     */
    private class StatusWidget : AbsArisWidget() {
        val battery = ArrayList<String>()
        var times = 0

        override fun getView(parent: ViewGroup): View = View(context)
        override fun enter(then: () -> Unit, animated: Boolean) = then()
        override fun setTextColor(color: Int) {}
        override fun refreshTime() {
            times++
        }

        override fun onBatteryPercentChanged(percent: Int) {
            battery.add("$percent%")
        }

        override fun onBatteryStatusChanged(status: String) {
            battery.add(status)
        }
    }

    /**
     * Builds a charging battery broadcast; the percentage the widget reports is level over scale.
     */
    private fun battery(level: Int, scale: Int) = Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, level)
        .putExtra(BatteryManager.EXTRA_SCALE, scale)
        .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)

    @Test
    fun statusCallbacksRunFromTheViewUntilDestroyed() {
        val widget = StatusWidget()
        widget.onCreate(context, null)
        context.sendBroadcast(battery(10, 100))
        shadowOf(Looper.getMainLooper()).idle()
        // After onCreate alone, a battery broadcast reaches no callback.
        assertEquals(emptyList<String>(), widget.battery)

        widget.getView(FrameLayout(context), PRI("pipe").addId(58).addExecutable("?widgetId=7"))
        // Getting the view refreshes the time once.
        assertEquals(1, widget.times)
        context.sendBroadcast(battery(42, 84))
        shadowOf(Looper.getMainLooper()).idle()
        // Level 42 of scale 84 becomes 50%, and the charging status arrives as the text CHARGING.
        assertEquals(listOf("50%", "CHARGING"), widget.battery)

        widget.onDestroy()
        context.sendBroadcast(battery(84, 84))
        shadowOf(Looper.getMainLooper()).idle()
        // After onDestroy, a further broadcast adds nothing.
        assertEquals(listOf("50%", "CHARGING"), widget.battery)
    }
}
