/*
 * Follows Home from first launch: the boot log it types and beeps through, and the launcher that
 * replaces the log. It also covers the update dialog that holds the launcher back, the finishing
 * of an earlier Home on relaunch, and the free-theme promotion limited to one per interval. Each
 * test sets remote values or stored configs first where needed, then starts Home through HomeRule.
 * State is read from views, from a private field via reflection, from Robolectric shadows, or from
 * the latest dialog. The main looper's virtual time is advanced either a few milliseconds at a
 * time, to step the log line by line, or far enough to finish it.
 */
package com.ss.berris.home

import android.media.SoundPool
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import aris.hacker.launcher.ironman2.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.arison.a3is.A3isTutorialLauncher
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.impl.AppUtils
import config.RemoteConfigManager
import indi.shinado.piping.config.InternalConfigs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeStartTest {

    @get:Rule
    val homes = HomeRule()

    /**
     * Blank lines are dropped, so a trailing newline in the text view is not counted as a typed
     * line.
     */
    private fun typedLines(home: Home) =
            home.findViewById<TextView>(R.id.initTextView).text.lines().filter { it.isNotEmpty() }

    @Test
    fun bootLogTypesLineByLineThenTheLauncherDrawsItsConsole() {
        val home = homes.start(settle = false)
        val lines = InitTexts.textsDefault().lines()
        // soundPool is a private field of BaseHome, so reflection reads it. Marking stdout as
        // loaded lets the following lines play it.
        val sounds = shadowOf(BaseHome::class.java.getDeclaredField("soundPool")
                .apply { isAccessible = true }.get(home) as SoundPool)
        sounds.notifyResourceLoaded(R.raw.stdout, true)

        // Right after setup, only the first line is typed and no launcher plugin exists yet; 40 ms
        // of virtual time then types exactly one more.
        assertEquals(lines.take(1), typedLines(home))
        assertNull(home.getActiveDlPlugin())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
        assertEquals(lines.take(2), typedLines(home))

        // Twenty seconds of virtual time finish the boot log and create the launcher.
        DialogTaps.idle(20000)
        // every line after the sound has loaded beeps
        assertEquals(lines.size - 1, sounds.getResourcePlaybacks(R.raw.stdout).size)
        assertTrue(home.getActiveDlPlugin() is A3isTutorialLauncher)
        assertTrue(home.findViewById<View>(R.id.console_container).isShown)
        assertEquals("Apps", home.findViewById<View>(R.id.btn_app_drawer).findViewById<TextView>(R.id.label).text)
        assertTrue(home.findViewById<ViewGroup>(R.id.home_keyboard).childCount > 0)
        assertEquals(2, home.findViewById<ViewGroup>(R.id.plugins).childCount)
        // with nothing typed the results are the dock's aliases, which start with the themes
        @Suppress("UNCHECKED_CAST")
        val results = (home.findViewById<RecyclerView>(R.id.selections).adapter as BaseQuickAdapter<Pipe, *>).data
        // The adapter's generic type is cast unchecked; its data are the pipes currently listed as
        // results.
        assertEquals(listOf("themes"), results.map { it.displayName })
    }

    @Test
    fun updateDialogShowsUntilShownUpdateMaxTimesAndUpdateOpensTheUrl() {
        val app = RuntimeEnvironment.getApplication()
        // The key ends in the running version name, so the value applies to this build; HomeRule
        // clears it after the test.
        homes.remoteValue("update_url2_" + AppUtils.getVersionName(app), "https://example.com/update")
        // updateMax - 1 showings are recorded in advance under update_show_count, so this start
        // reaches the limit; for example, with updateMax 3 there are 2 calls. The later start
        // should then show no dialog.
        repeat(RemoteConfigManager().getInt(RemoteConfigManager.updateMax) - 1) { InternalConfigs(app).updateCampaignLastDisplayTime("update_show_count") }

        val home = homes.start()
        val dialog = DialogTaps.latest()
        // While the update dialog is open, no launcher plugin exists; one is expected only after
        // the update tap and the idle.
        assertNull(home.getActiveDlPlugin())
        dialog.findViewById<View>(R.id.btn_update).performClick()
        DialogTaps.idle(20000)
        assertEquals(Uri.parse("https://example.com/update"), shadowOf(home).nextStartedActivity.data)
        assertFalse(dialog.isShowing)
        assertTrue(home.getActiveDlPlugin() is A3isTutorialLauncher)

        // The first Home is destroyed before relaunching, and ShadowDialog.reset makes a null
        // latest dialog mean the second start showed none.
        homes.controller.pause().stop().destroy()
        ShadowDialog.reset()
        assertTrue(homes.start().getActiveDlPlugin() is A3isTutorialLauncher)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aRelaunchedHomeFinishesTheEarlierOne() {
        // Two starts in one process: the newer Home is expected to finish the older one and stay
        // running itself.
        val first = homes.start()
        val second = homes.start()
        assertTrue(first.isFinishing)
        assertFalse(second.isFinishing)
    }

    @Test
    fun aNonPremiumUserGetsTheFreeThemeOncePerInterval() {
        // The free-theme start time is set 25 hours back, so the first start shows the promotion;
        // the immediate second start shows none.
        AppConfigStore(RuntimeEnvironment.getApplication()).setFreeThemeStartTime(System.currentTimeMillis() - 25 * 3600000L)
        val home = homes.start()
        assertEquals(home.getString(R.string.free_theme_title),
                DialogTaps.latest().findViewById<TextView>(R.id.promotion_title).text.toString())

        ShadowDialog.reset()
        homes.start()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
