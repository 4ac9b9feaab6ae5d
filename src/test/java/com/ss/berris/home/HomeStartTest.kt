package com.ss.berris.home

import android.os.Looper
import android.view.View
import android.widget.TextView
import aris.hacker.launcher.ironman2.R
import com.ss.arison.a3is.A3isTutorialLauncher
import com.ss.berris.configs.HomeConfigDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeStartTest {

    private lateinit var controller: ActivityController<Home>

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    private fun typedLines(home: Home) =
            home.findViewById<TextView>(R.id.initTextView).text.lines().filter { it.isNotEmpty() }

    @Test
    fun bootLogTypesLineByLineThenTheLauncherDrawsItsConsole() {
        controller = Robolectric.buildActivity(Home::class.java).setup()
        val home = controller.get()
        val lines = InitTexts.textsDefault().lines()

        assertEquals(lines.take(1), typedLines(home))
        assertNull(home.getActiveDlPlugin())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
        assertEquals(lines.take(2), typedLines(home))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(home.getActiveDlPlugin() is A3isTutorialLauncher)
        val console = home.findViewById<View>(R.id.console_container)
        assertTrue(console.isShown)

        console.performLongClick()
        assertTrue(ShadowDialog.getLatestDialog() is HomeConfigDialog)
    }
}
