package com.ss.berris.home

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import aris.hacker.launcher.ironman2.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Starts Home for a test and destroys every Home it started after it, so that the next Home of
 * the process is a first launch again.
 */
class HomeRule : ExternalResource() {

    private val started = ArrayList<ActivityController<Home>>()

    /** The controller of the Home started last. */
    val controller: ActivityController<Home>
        get() = started.last()

    /**
     * Starts Home as the home app, or with intent; with settle, runs the main looper through the
     * boot log and the launcher's creation.
     */
    fun start(intent: Intent? = null, settle: Boolean = true): Home {
        val controller = if (intent == null) Robolectric.buildActivity(Home::class.java)
                else Robolectric.buildActivity(Home::class.java, intent)
        started.add(controller)
        controller.setup()
        if (settle) DialogTaps.idle(20000)
        return controller.get()
    }

    /** Delivers a remote setting, as the server would, for this test only. */
    fun remoteValue(key: String, value: String) {
        remoteValues()[key] = value
    }

    @Suppress("UNCHECKED_CAST")
    private fun remoteValues() = FirebaseRemoteConfig::class.java.getDeclaredField("activated")
            .apply { isAccessible = true }.get(null) as MutableMap<String, String>

    override fun after() {
        started.asReversed().forEach { it.close() }
        started.clear()
        remoteValues().clear()
    }
}

/**
 * Taps as a user does: item touch listeners only see real touch events.
 */
object DialogTaps {

    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun latest(): Dialog = ShadowDialog.getLatestDialog()

    /** Every text shown under view. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun tapItem(recyclerView: RecyclerView, position: Int) {
        idle(200)
        if (recyclerView.width == 0) {
            recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            recyclerView.layout(0, 0, recyclerView.measuredWidth, recyclerView.measuredHeight)
        }
        recyclerView.scrollToPosition(position)
        recyclerView.layout(recyclerView.left, recyclerView.top, recyclerView.right, recyclerView.bottom)
        val child = recyclerView.layoutManager!!.findViewByPosition(position)!!
        val x = child.left + child.width / 2f
        val y = child.top + child.height / 2f
        val time = SystemClock.uptimeMillis()
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** Taps a choice of a setup dialog. */
    fun choose(dialog: Dialog, index: Int) {
        dialog.findViewById<LinearLayout>(R.id.setup_choices)!!.getChildAt(index).performClick()
        idle()
    }

    fun done(dialog: Dialog) {
        dialog.findViewById<View>(R.id.btn_done)!!.performClick()
        idle()
    }
}
