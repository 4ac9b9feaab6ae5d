package com.ss.berris.setup

import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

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
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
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

    /** Taps a choice of a setup dialog, then Done. */
    fun choose(dialog: Dialog, index: Int) {
        val choices = dialog.findViewById<android.widget.LinearLayout>(aris.hacker.launcher.ironman2.R.id.setup_choices)!!
        choices.getChildAt(index).performClick()
        idle()
    }

    fun done(dialog: Dialog) {
        dialog.findViewById<View>(aris.hacker.launcher.ironman2.R.id.btn_done)!!.performClick()
        idle()
    }
}
