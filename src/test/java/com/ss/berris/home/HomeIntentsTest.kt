package com.ss.berris.home

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import aris.hacker.launcher.ironman2.R
import com.ss.berris.store.EarnPointsDialog
import fcm.FcmPayload
import fcm.FirebaseMessageHandleActivity
import fcm.PushNotificationEvent
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeIntentsTest {

    private lateinit var controller: ActivityController<Home>

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    @Test
    fun pushIsShownOnTheConsoleAndFlagsOfNewIntentsAreHandled() {
        controller = Robolectric.buildActivity(Home::class.java, Intent(Intent.ACTION_MAIN)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val home = controller.get()

        EventBus.getDefault().post(PushNotificationEvent(FcmPayload("News", "3 new themes", "", "", FcmPayload.FLAG_PUSH_THEMES_3), null))
        val output = home.findViewById<TextView>(R.id.console_output)
        assertTrue(output.text.contains("News: 3 new themes"))
        output.performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(FirebaseMessageHandleActivity::class.java.name, opened.component?.className)
        assertEquals(FcmPayload.FLAG_PUSH_THEMES_3, opened.getIntExtra("flag", 0))

        controller.newIntent(Intent().putExtra("flag", FcmPayload.FLAG_UNLOCK_WIDGETS))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
