/*
 * Drives the keyboard style picker on Home by tapping its second item, first with premium and then
 * without it. The picker's config button is also followed into SettingsActivity. With premium, the
 * style is stored and the keys take a new text color. Without premium, an unlock dialog appears,
 * its earn-points ad fails, and nothing is stored. Stored values are read through
 * getKeyboardStyle(-1), and -1 comes back in the test where no style was stored.
 */
package com.ss.berris.setup

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import aris.hacker.launcher.ironman2.R
import com.ss.berris.configs.SettingsActivity
import com.ss.berris.home.Home
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.home.DialogTaps.idle
import com.ss.berris.home.DialogTaps.latest
import com.ss.berris.home.DialogTaps.tapItem
import com.ss.berris.home.HomeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class KeyboardStyleTest {

    @get:Rule
    val homes = HomeRule()

    /**
     * Premium must be stored before Home starts. For a premium user, the tap on position 1 stores
     * style 2, as asserted below.
     */
    private fun pickSecondStyle(premium: Boolean): Home {
        AppConfigStore(RuntimeEnvironment.getApplication()).setPremium(premium)
        val home = homes.start()
        home.selectKeyboardStyle()
        idle()
        tapItem(latest().findViewById(R.id.recyclerView)!!, 1)
        return home
    }

    @Test
    fun premiumUserAppliesTheStyle() {
        val home = pickSecondStyle(true)
        assertEquals(2, home.getInternalConfigs().getKeyboardStyle(-1))
        // Child 1 of the keyboard view is taken as a row of keys, and its first key's color is
        // compared as a raw ARGB Int. The Int is negative whenever the alpha byte has its top bit
        // set.
        val keys = home.findViewById<ViewGroup>(R.id.home_keyboard).getChildAt(1) as ViewGroup
        assertEquals(-11287530, (keys.getChildAt(0) as TextView).currentTextColor)
    }

    @Test
    fun otherUserMeetsTheUnlockDialogWhoseAdDoesNotFill() {
        val home = pickSecondStyle(false)
        val unlock = latest()
        assertTrue(unlock.isShowing)

        unlock.findViewById<View>(R.id.btn_earn_points)!!.performClick()
        // The long idle gives the ad request time to fail. The unlock dialog must then be gone and
        // the R.string.failed toast shown.
        idle(5000)

        assertFalse(unlock.isShowing)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.failed), ShadowToast.getTextOfLatestToast())
        assertEquals(-1, home.getInternalConfigs().getKeyboardStyle(-1))
    }

    @Test
    fun configButtonOpensTheSettingsKeyboardPage() {
        val home = homes.start()
        home.selectKeyboardStyle()
        idle()
        latest().findViewById<View>(R.id.btn_config_keyboard)!!.performClick()

        // The intent the config button started from Home is replayed into a SettingsActivity so
        // the page it opens can be inspected.
        val intent = shadowOf(home).nextStartedActivity
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        assertEquals(home.getString(R.string.title_config_keyboard_style),
                settings.findViewById<TextView>(R.id.settings_title)!!.text.toString())
        // The line's text is built from the same setting_line format with "true", so the match
        // only finds the display-symbols line while it reads true.
        val symbols = home.getString(R.string.setting_line, home.getString(R.string.setting_display_symbols), "true")
        val lines = settings.findViewById<LinearLayout>(R.id.settings_list)!!
        (0 until lines.childCount).map { lines.getChildAt(it) }.first { (it as? TextView)?.text?.toString() == symbols }.performClick()
        // After that line is tapped, the live Home's keyboard must have exactly 4 children.
        assertEquals(4, home.findViewById<ViewGroup>(R.id.home_keyboard).childCount)
    }
}
