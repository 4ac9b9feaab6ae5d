/*
 * Checks how Home handles push payloads, relaunch intents carrying a "flag" extra, and posted
 * notifications. Pushes arrive through the EventBus or a direct handler call, and flag intents
 * arrive through the controller's newIntent. The main looper is idled before each result is read.
 * Results are read from the shown views, the next started activity, or the latest dialog recorded
 * by ShadowDialog.
 */
package com.ss.berris.home

import android.app.Notification
import android.content.Intent
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import aris.hacker.launcher.ironman2.R
import com.ss.arison.model.ConsoleWidgetEvent
import com.ss.berris.home.DialogTaps.idle
import com.ss.berris.home.DialogTaps.latest
import fcm.FcmPayload
import fcm.FirebaseMessageHandleActivity
import fcm.PushNotificationEvent
import indi.shinado.piping.feed.NotificationListener
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeIntentsTest {

    @get:Rule
    val homes = HomeRule()

    /**
     * Only views for which isShown holds are collected, so a hidden view cuts off its whole
     * subtree and text left in hidden views is never matched.
     */
    private fun shownTextViews(view: View): List<TextView> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTextViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The !! fails the test with a NullPointerException when the latest dialog lacks a promotion
     * title view.
     */
    private fun promotionTitle() = latest().findViewById<TextView>(R.id.promotion_title)!!.text.toString()

    @Test
    fun pushIsShownOnTheConsoleAndAThemesPushOpensTheThemes() {
        // With settle = false the boot sequence has not yet run, so the next push reaches Home
        // before its launcher exists.
        val home = homes.start(settle = false)
        // before the launcher is up, a push has nowhere to show
        home.onPushNotificationEvent(PushNotificationEvent(FcmPayload("Early", "", "", "", 0), null))
        // Twenty seconds of virtual time let the boot log and launcher creation finish after the
        // early push.
        idle(20000)

        EventBus.getDefault().post(PushNotificationEvent(FcmPayload("News", "3 new themes", "", "", FcmPayload.FLAG_PUSH_THEMES_3), null))
        // The test expects the push title and message joined by ": " on one shown line; first
        // throws if no shown line contains that text.
        val line = shownTextViews(home.window.decorView).first { it.text.contains("News: 3 new themes") }
        line.performClick()
        // nextStartedActivity pops the intent recorded by the tap, which should target the message
        // handling activity and carry the push's flag.
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(FirebaseMessageHandleActivity::class.java.name, opened.component?.className)
        assertEquals(FcmPayload.FLAG_PUSH_THEMES_3, opened.getIntExtra("flag", 0))

        // The same flag delivered as a new intent to the running Home is expected to open a
        // promotion dialog titled with apply_theme.
        homes.controller.newIntent(Intent().putExtra("flag", FcmPayload.FLAG_PUSH_THEMES_3))
        idle()
        assertEquals(home.getString(R.string.apply_theme), promotionTitle())
    }

    @Test
    fun aFreeThemePushNeedsAThemeId() {
        homes.start()
        // Dialogs recorded during start are cleared, so a null latest dialog below means the flag
        // intent opened none.
        ShadowDialog.reset()

        // Without a themeId extra, the free-theme flag should show no dialog; with themeId 3 it
        // shows the free-theme promotion.
        homes.controller.newIntent(Intent().putExtra("flag", FcmPayload.FLAG_FREE_THEME))
        idle()
        assertNull(ShadowDialog.getLatestDialog())

        homes.controller.newIntent(Intent().putExtra("flag", FcmPayload.FLAG_FREE_THEME).putExtra("themeId", 3))
        idle()
        assertEquals(homes.controller.get().getString(R.string.free_theme_title), promotionTitle())
    }

    @Test
    fun aNotificationIsListedByTheNotificationConsole() {
        val home = homes.start()
        // Widget 4 is posted and given a second of virtual time, so it is in place before the
        // notification arrives.
        EventBus.getDefault().post(ConsoleWidgetEvent(4))
        idle(1000)
        val notification = Notification.Builder(home, "mail").setContentTitle("Mail").setContentText("2 unread").build()
        // A freshly built listener service is handed the notification directly. The notification
        // carries this app's package and the current user's handle.
        Robolectric.buildService(NotificationListener::class.java).create().get().onNotificationPosted(
                StatusBarNotification(home.packageName, home.packageName, 1, null, 0, 0, 0, notification, Process.myUserHandle(), 0))
        idle(1000)

        val list = home.findViewById<ViewGroup>(R.id.console_widget_container).findViewById<RecyclerView>(R.id.recyclerView)!!
        // The list is measured at 1080 wide and at most 1920 high, then laid out, so it has a size
        // and binds its rows before their texts are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        val shown = DialogTaps.texts(list)
        // The collected texts form the failure message, so a failing run shows what the list did
        // contain.
        assertTrue(shown.toString(), shown.any { it.contains("Mail") && it.contains("2 unread") })
    }
}
