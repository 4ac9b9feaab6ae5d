/*
 * Walks the tutorial setup for a premium user. After yes, the widget and console steps run on the
 * first Home, which then starts a restart intent carrying RestartEvent.TUTORIAL. That intent is
 * replayed into a second Home, which must go on with the text-appearance and result-view steps.
 * The walk ends on the color picker with the tutorial typing hint on screen. Each step is
 * identified by the text of R.id.setup_title in the latest dialog.
 */
package com.ss.berris.setup

import android.content.Intent
import android.view.View
import android.widget.TextView
import aris.hacker.launcher.ironman2.R
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.home.DialogTaps
import com.ss.berris.home.DialogTaps.done
import com.ss.berris.home.DialogTaps.idle
import com.ss.berris.home.DialogTaps.latest
import com.ss.berris.home.HomeRule
import indi.shinado.piping.config.RestartEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TutorialTest {

    @get:Rule
    val homes = HomeRule()

    private fun title(): String = latest().findViewById<TextView>(R.id.setup_title)!!.text.toString()

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun yesWalksEveryStepAndEndsInTheLaunchersTutorial() {
        AppConfigStore(RuntimeEnvironment.getApplication()).setPremium(true)
        val home = homes.start()
        var started: Boolean? = null
        // Records the value the tutorial passes to its callback; it must be true once yes is
        // tapped.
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

        // Choosing the console step ends the first Home's part by starting this intent, whose
        // action and extraValues are asserted as given.
        val restart = shadowOf(home).nextStartedActivity
        assertEquals(RestartEvent.TUTORIAL, restart.getIntExtra("action", 0))
        assertEquals("2", restart.getStringExtra("extraValues"))

        // A copy of the restart intent starts the second Home. Its first step is text appearance,
        // so the walk continues from there instead of at the widget step.
        val next = homes.start(Intent(restart))
        assertEquals(string(R.string.title_config_text_appearance), title())
        done(latest())
        assertEquals(string(R.string.title_config_result_view_style), title())
        done(latest())
        assertNotNull(latest().findViewById<View>(R.id.colorRecyclerView))
        // The assert message prints every collected text if the typing hint is missing.
        val shown = DialogTaps.texts(next.window.decorView)
        assertTrue(shown.toString(), shown.any { it.contains(string(R.string.tutorial_type)) })
    }
}
