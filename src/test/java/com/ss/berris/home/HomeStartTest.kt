package com.ss.berris.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import aris.hacker.launcher.ironman2.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.arison.IdRes
import com.ss.arison.a3is.A3isTutorialLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeStartTest {

    @get:Rule
    val homes = HomeRule()

    private fun typedLines(home: Home) =
            home.findViewById<TextView>(R.id.initTextView).text.lines().filter { it.isNotEmpty() }

    @Test
    fun bootLogTypesLineByLineThenTheLauncherDrawsItsConsole() {
        val home = homes.start(settle = false)
        val lines = InitTexts.textsDefault().lines()

        assertEquals(lines.take(1), typedLines(home))
        assertNull(home.getActiveDlPlugin())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
        assertEquals(lines.take(2), typedLines(home))

        DialogTaps.idle(20000)
        assertTrue(home.getActiveDlPlugin() is A3isTutorialLauncher)
        assertTrue(home.findViewById<View>(R.id.console_container).isShown)
        assertEquals("Apps", home.findViewById<View>(IdRes.btn_app_drawer).findViewById<TextView>(IdRes.label).text)
        assertTrue(home.findViewById<ViewGroup>(IdRes.home_keyboard).childCount > 0)
        assertEquals(2, home.findViewById<ViewGroup>(IdRes.plugins).childCount)
        // with nothing typed the results are the dock's aliases, which start with the themes
        @Suppress("UNCHECKED_CAST")
        val results = (home.findViewById<RecyclerView>(IdRes.selections).adapter as BaseQuickAdapter<Pipe, *>).data
        assertEquals(listOf("themes"), results.map { it.displayName })
    }
}
