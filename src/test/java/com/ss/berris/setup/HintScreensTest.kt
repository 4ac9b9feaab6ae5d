/*
 * Checks two hint activities that are launched on top of other screens. Each one is taken as the
 * next activity the application was asked to start, and it is built from that same intent. Its
 * content is identified by the text of the first child under R.id.root, and it must finish when
 * that root is tapped. The set-home hint is reached through the set-default choice of
 * FreeMethodDialog, which must also start a home-category intent. Run twice, it shows the
 * first-time title first and the ordinary title after that.
 */
package com.ss.berris.setup

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import aris.hacker.launcher.ironman2.R
import billing.FreeMethodDialog
import com.ss.arison.a3is.EnableNotificationHintActivity
import com.ss.arison.a3is.SetHomeHintActivity
import com.ss.berris.home.DialogTaps.latest
import com.ss.berris.home.HomeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HintScreensTest {

    @get:Rule
    val homes = HomeRule()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Pops the next started intent from the application's shadow, so each call consumes one start.
     * It fails unless that intent names the expected class, then creates, starts and resumes the
     * activity with the same intent so its extras reach it.
     */
    private fun <T : Activity> openStarted(type: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Casts R.id.root to ViewGroup and its first child to TextView; another layout throws
     * ClassCastException rather than failing an assert.
     */
    private fun firstText(activity: Activity): String =
            ((activity.findViewById<View>(R.id.root) as android.view.ViewGroup).getChildAt(0) as TextView).text.toString()

    /** "Set as default" opens the home chooser with the hint over it; the first-time hint only once. */
    @Test
    fun setHomeHintShowsItsLayoutAndClosesOnATap() {
        val home = homes.start()
        // The hint is started before the home chooser, so the first nextStartedActivity is the
        // hint and the second must carry CATEGORY_HOME.
        fun setAsDefault(): SetHomeHintActivity {
            FreeMethodDialog(home, "config", FreeMethodDialog.TYPE_SET_DEFAULT).show()
            latest().findViewById<View>(R.id.btn_ok)!!.performClick()
            val hint = openStarted(SetHomeHintActivity::class.java)
            assertTrue(shadowOf(app).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
            return hint
        }
        val first = setAsDefault()
        assertEquals(app.getString(R.string.hint_set_home_first_title), firstText(first))
        first.findViewById<View>(R.id.root)!!.performClick()
        assertTrue(first.isFinishing)

        // A second pass through set-default must show the ordinary title, so the first-time title
        // appears once only.
        assertEquals(app.getString(R.string.hint_set_home_title), firstText(setAsDefault()))
    }

    @Test
    fun notificationHintShowsItsLayoutAndClosesOnATap() {
        EnableNotificationHintActivity.start(app)
        val hint = openStarted(EnableNotificationHintActivity::class.java)
        assertEquals(app.getString(R.string.hint_enable_notification_title), firstText(hint))
        hint.findViewById<View>(R.id.root)!!.performClick()
        assertTrue(hint.isFinishing)
    }
}
