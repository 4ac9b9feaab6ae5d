/*
 * Setters store color, progress and block count and invalidate; onDraw reads them to paint a track
 * in the color at alpha 0x33, then the filled part in the full color. animateTo drives setProgress
 * through a ValueAnimator from the current progress to the target and keeps the animator, so a
 * later call can strip its listeners and cancel it. animateProgress is the same call with a
 * required update callback.
 */
package com.ss.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.ColorUtils

/**
 * A horizontal line filled to a progress of 0..100, as one bar or, after setup(n), as n blocks.
 */
class ProgressLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var color = Color.WHITE
    private var progress = 0
    private var blocks = 0
    private var animator: ValueAnimator? = null

    fun setup(blocks: Int) {
        this.blocks = blocks
        invalidate()
    }

    fun setColor(color: Int) {
        this.color = color
        invalidate()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    /**
     * Moves the progress to the target over 800 ms, reporting each value to onUpdate, then calls
     * then. A new call cancels the running one without calling its then.
     */
    fun animateTo(progress: Int, onUpdate: ((Int) -> Unit)? = null, then: () -> Unit) {
        // Listeners go first because cancel also fires onAnimationEnd; without this the replaced
        // animation's then would still run.
        animator?.removeAllListeners()
        animator?.cancel()
        animator = ValueAnimator.ofInt(this.progress, progress).setDuration(800).apply {
            addUpdateListener {
                val value = it.animatedValue as Int
                setProgress(value)
                onUpdate?.invoke(value)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    then()
                }
            })
            start()
        }
    }

    fun animateProgress(progress: Int, onUpdate: (Int) -> Unit, then: () -> Unit) = animateTo(progress, onUpdate, then)

    override fun onDraw(canvas: Canvas) {
        val track = ColorUtils.setAlphaComponent(color, 0x33)
        val w = width.toFloat()
        val h = height.toFloat()
        if (blocks > 0) {
            // The gap is half the height: with width 100, height 4 and 5 blocks, gap is 2 and each
            // block is (100 - 8) / 5 = 18.4 wide.
            val gap = h / 2
            val block = (w - gap * (blocks - 1)) / blocks
            // Rounds the share of lit blocks: progress 50 over 5 blocks gives 2.5, which rounds to
            // 3.
            val filled = Math.round(progress * blocks / 100f)
            for (i in 0 until blocks) {
                paint.color = if (i < filled) color else track
                val left = i * (block + gap)
                canvas.drawRect(left, 0f, left + block, h, paint)
            }
        } else {
            paint.color = track
            canvas.drawRect(0f, 0f, w, h, paint)
            paint.color = color
            canvas.drawRect(0f, 0f, w * progress / 100f, h, paint)
        }
    }
}
