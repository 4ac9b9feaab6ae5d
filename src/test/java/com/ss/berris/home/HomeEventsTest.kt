/*
 * Posts keyboard, text-size and input-method events on the default EventBus to a Home that
 * HomeRule has started and settled. Each change is expected in the views straight after the post,
 * with no idling of the looper between post and assertion. The keyboard and console output are
 * looked up once and then read after each event.
 */
package com.ss.berris.home

import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import aris.hacker.launcher.ironman2.R
import com.ss.arison.model.TextSizeEvent
import com.ss.berris.configs.InputMethodChangeEvent
import com.ss.berris.configs.events.KeyboardHeightEvent
import com.ss.berris.configs.events.KeyboardStyleEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeEventsTest {

    @get:Rule
    val homes = HomeRule()

    @Test
    fun keyboardTextSizeAndInputMethodEventsReachTheLauncher() {
        val home = homes.start()
        val keyboard = home.findViewById<ViewGroup>(R.id.home_keyboard)
        // A lambda rather than a value, so each check reads whichever view holds the first key of
        // the first row after the preceding event.
        val firstKey = { (keyboard.getChildAt(0) as ViewGroup).getChildAt(0) }
        val output = home.findViewById<TextView>(R.id.console_output)

        EventBus.getDefault().post(KeyboardHeightEvent(300))
        assertEquals(300, keyboard.layoutParams.height)

        assertFalse(firstKey().background is ColorDrawable)
        EventBus.getDefault().post(KeyboardStyleEvent(3))
        assertTrue(firstKey().background is ColorDrawable)

        EventBus.getDefault().post(TextSizeEvent(20))
        // The posted size is in sp, so the expected pixel size scales with the display's scaled
        // density; for example, a scaled density of 1.0 gives 20px. The 0.01 tolerance absorbs
        // float rounding.
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, home.resources.displayMetrics)
        assertEquals(px, output.textSize, 0.01f)

        EventBus.getDefault().post(InputMethodChangeEvent(1))
        assertEquals(View.GONE, keyboard.visibility)
    }
}
