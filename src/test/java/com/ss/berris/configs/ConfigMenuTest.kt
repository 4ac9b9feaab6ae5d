/*
 * Checks the ways into the configuration menu: a long press on the launcher's view, the menu
 * dialog's cancel callback, HomeConfigActivity, and ConfigActivity with an extra. Each path is
 * judged by the dialog returned by DialogTaps.latest and the text of its setup_title view, and the
 * activities must finish themselves.
 */
package com.ss.berris.configs

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import aris.hacker.launcher.ironman2.R
import com.ss.berris.LongClickable
import com.ss.berris.home.DialogTaps.idle
import com.ss.berris.home.DialogTaps.latest
import com.ss.berris.home.DialogTaps.tapItem
import com.ss.berris.home.HomeRule
import indi.shinado.piping.bridge.IConfigBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigMenuTest {

    @get:Rule
    val homes = HomeRule()

    private fun title(): String = latest().findViewById<TextView>(R.id.setup_title)!!.text.toString()

    @Test
    fun longPressOpensTheMenuWhoseColourItemOpensTheColourDialog() {
        val home = homes.start()
        (home.getActiveDlPlugin() as LongClickable).longClickView!!.performLongClick()
        val menu = latest()
        assertTrue(menu is HomeConfigDialog)

        tapItem(menu.findViewById<RecyclerView>(R.id.recyclerView)!!, IConfigBridge.COLOR)

        assertNotNull(latest().findViewById<View>(R.id.colorRecyclerView))
    }

    @Test
    fun menuClosedWithoutAPickReportsMinusOne() {
        val home = homes.start()
        var reported: Int? = null
        // Cancelling the menu with no item picked must call back with -1.
        val menu = HomeConfigDialog(home) { reported = it }
        menu.show()
        menu.cancel()
        idle()
        assertEquals(-1, reported)
    }

    @Test
    fun configScreenTapReachesHomeConfigWithThatItem() {
        homes.start()
        // Home is started first, because the tapped item is expected to open its dialog in Home
        // while this screen finishes.
        val screen = Robolectric.buildActivity(HomeConfigActivity::class.java).setup().get()

        tapItem(screen.findViewById(R.id.recyclerView)!!, IConfigBridge.TEXT)

        assertTrue(screen.isFinishing)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_config_text_appearance), title())
    }

    @Test
    fun configActivityRoutesItsExtrasAndCloses() {
        homes.start()
        val intent = Intent(RuntimeEnvironment.getApplication(), ConfigActivity::class.java)
                .putExtra(ConfigRouter.KEY_CONFIG, IConfigBridge.RESULT)
        val activity = Robolectric.buildActivity(ConfigActivity::class.java, intent).setup().get()
        idle()

        assertTrue(activity.isFinishing)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_config_result_view_style), title())
    }
}
