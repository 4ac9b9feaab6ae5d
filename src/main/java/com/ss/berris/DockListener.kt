package com.ss.berris

import android.view.MotionEvent
import com.ss.aris.open.pipes.entity.Pipe

/** Follows a pipe carried out of the app drawer to the dock. */
interface DockListener {
    fun onDragEnded(ev: MotionEvent)
    fun onDragMoved(ev: MotionEvent)
    fun onPipeReleased(pipe: Pipe, ev: MotionEvent)
}
