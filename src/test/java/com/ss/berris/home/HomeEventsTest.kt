package com.ss.berris.home

import android.content.Intent
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import aris.hacker.launcher.ironman2.R
import com.ss.arison.model.TextSizeEvent
import com.ss.berris.configs.InputMethodChangeEvent
import com.ss.berris.configs.events.KeyboardHeightEvent
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class HomeEventsTest {

    private lateinit var controller: ActivityController<Home>

    private fun startHome(): Home {
        controller = Robolectric.buildActivity(Home::class.java, Intent(Intent.ACTION_MAIN)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    @Test
    fun keyboardTextSizeAndInputMethodEventsReachTheLauncher() {
        val home = startHome()
        val keyboard = home.findViewById<View>(R.id.home_keyboard)
        val output = home.findViewById<TextView>(R.id.console_output)

        EventBus.getDefault().post(KeyboardHeightEvent(300))
        assertEquals(300, keyboard.layoutParams.height)

        EventBus.getDefault().post(TextSizeEvent(20))
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20f, home.resources.displayMetrics)
        assertEquals(px, output.textSize, 0.01f)

        EventBus.getDefault().post(InputMethodChangeEvent(1))
        assertEquals(View.GONE, keyboard.visibility)
    }
}
