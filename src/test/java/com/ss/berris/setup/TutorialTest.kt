package com.ss.berris.setup

import android.content.Intent
import android.view.View
import android.widget.TextView
import aris.hacker.launcher.ironman2.R
import com.ss.berris.home.Home
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.setup.DialogTaps.done
import com.ss.berris.setup.DialogTaps.idle
import com.ss.berris.setup.DialogTaps.latest
import indi.shinado.piping.config.RestartEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TutorialTest {

    private fun title(): String = latest().findViewById<TextView>(R.id.setup_title)!!.text.toString()

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun yesWalksEveryStepAndEndsInTheLaunchersTutorial() {
        AppConfigStore(RuntimeEnvironment.getApplication()).setPremium(true)
        val home = Robolectric.buildActivity(Home::class.java).setup().get()
        idle(5000)
        var started: Boolean? = null
        home.startTutorial { started = it }
        latest().findViewById<View>(R.id.btn_yes)!!.performClick()
        idle()
        assertEquals(true, started)

        assertEquals(string(R.string.title_config_widget), title())
        DialogTaps.choose(latest(), 1)
        done(latest())
        assertEquals(string(R.string.title_config_console), title())
        DialogTaps.choose(latest(), 0)
        done(latest())

        val restart = shadowOf(home).nextStartedActivity
        assertEquals(RestartEvent.TUTORIAL, restart.getIntExtra("action", 0))
        assertEquals("2", restart.getStringExtra("extraValues"))

        val next = Robolectric.buildActivity(Home::class.java, Intent(restart)).setup().get()
        idle(5000)
        assertEquals(string(R.string.title_config_text_appearance), title())
        done(latest())
        assertEquals(string(R.string.title_config_result_view_style), title())
        done(latest())
        assertNotNull(latest().findViewById<View>(R.id.colorRecyclerView))
        val shown = DialogTaps.texts(next.window.decorView)
        assertTrue(shown.toString(), shown.any { it.contains(string(R.string.tutorial_type)) })
    }
}
