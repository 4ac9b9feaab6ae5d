/*
 * Animates a column of progress rows that keep moving to random values; each row is a frame
 * holding label text, a progress line and value text. onAppear pops the rows in one after another,
 * and each row begins cycling once its pop-in ends. onResume after a pause restarts cycling
 * without the pop-in. Each finished progress animation schedules the next one only while isRunning
 * holds, so the loop ends by itself when the plugin stops running.
 */
package com.ss.arison.plugins.imp

import android.animation.Animator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.AbsPlugin
import com.ss.views.ProgressLineView
import java.util.Random
import kotlin.math.absoluteValue

class ProgressesPlugin(context: Context, console: Console, parent: ViewGroup) : AbsPlugin(context, console, parent) {

    override fun onCreateView(parent: ViewGroup): View {
        return LayoutInflater.from(mContext)
            .inflate(R.layout.layout_plugin_progresses, parent, false)
    }

    override fun onResume() {
        super.onResume()
        if (isPaused()){
            setPaused(false)
            refreshProgresses(false)
        }
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        val container = contentView as ViewGroup
        // Every direct child of the root must be a ViewGroup holding a TextView, a
        // ProgressLineView and a TextView in that order, or these casts throw.
        for (i in 0 until container.childCount){
            val frame = container.getChildAt(i) as ViewGroup
            (frame.getChildAt(0) as TextView).setTextColor(color)
            (frame.getChildAt(1) as ProgressLineView).setColor(color)
            (frame.getChildAt(2) as TextView).setTextColor(color)
        }
    }

    override fun onAppear(then: () -> Unit) {
        super.onAppear(then)
        refreshProgresses(true)
    }

    private fun refreshProgresses(init: Boolean) {
        val parent = contentView as ViewGroup
        for (i in 0 until parent.childCount){
            val frame = parent.getChildAt(i) as ViewGroup
            frame.id = i
            // The lambda only chooses the path, and it is invoked right below. With init the frame
            // scales in first; otherwise it is made fully opaque and starts cycling at once.
            val then = if (init) { { animateIn(frame, i) } } else { {
                frame.alpha = 1f
                runProgress(frame)
            } }
            then()
        }
    }

    private fun runProgress(frame: ViewGroup) {
        val myRandom = Random()
        val progressLine = frame.getChildAt(1) as ProgressLineView
        val progressText = frame.getChildAt(2) as TextView
        // nextInt(100) yields 0 to 99. ProgressTextUpdater writes each intermediate value to the
        // row's text, and the trailing lambda runs when the line reaches its target.
        progressLine.animateTo(myRandom.nextInt(100).absoluteValue, ProgressTextUpdater(progressText)){
            // keep cycling to a new random progress while the plugin is running
            if (isRunning()){
                runProgress(frame)
            }
        }
    }

    private fun animateIn(frame: ViewGroup, i: Int) {
        frame.scaleX = 0f
        frame.scaleY = 0f
        frame.alpha = 1f
        // The scale grows from 0 to 1 over 400 ms, with a start delay of 200 ms per index, so rows
        // 0, 1 and 2 begin at 0, 200 and 400 ms.
        frame.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(400)
            .setStartDelay(i * 200L)
            .setInterpolator(DecelerateInterpolator())
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                // Cycling begins only after the pop-in has finished.
                override fun onAnimationEnd(animation: Animator) {
                    runProgress(frame)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {

                }
            })
            .start()
    }

    /**
     * Adapts the row's value TextView to the (Int) -> Unit callback that animateTo takes, and
     * prints the bare number with no percent sign.
     */
    class ProgressTextUpdater(private val progressText: TextView): (Int) -> Unit {

        fun showValue(value: Number) {
            progressText.text = "${value}"
        }

        override fun invoke(value: Int) {
            showValue(value)
        }
    }
}
