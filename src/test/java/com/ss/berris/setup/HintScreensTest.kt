package com.ss.berris.setup

import android.app.Activity
import android.view.View
import android.widget.TextView
import aris.hacker.launcher.ironman2.R
import com.ss.arison.a3is.EnableNotificationHintActivity
import com.ss.arison.a3is.SetHomeHintActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HintScreensTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun <T : Activity> openStarted(type: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun firstText(activity: Activity): String =
            ((activity.findViewById<View>(R.id.root) as android.view.ViewGroup).getChildAt(0) as TextView).text.toString()

    @Test
    fun setHomeHintShowsItsLayoutAndClosesOnATap() {
        SetHomeHintActivity.start(app, true)
        val first = openStarted(SetHomeHintActivity::class.java)
        assertEquals(app.getString(R.string.hint_set_home_first_title), firstText(first))
        first.findViewById<View>(R.id.root)!!.performClick()
        assertTrue(first.isFinishing)

        SetHomeHintActivity.start(app, false)
        assertEquals(app.getString(R.string.hint_set_home_title), firstText(openStarted(SetHomeHintActivity::class.java)))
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
