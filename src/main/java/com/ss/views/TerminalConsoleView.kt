/*
 * A FrameLayout normally skips onDraw, so setWillNotDraw(false) in init makes it draw the frame
 * behind its children. drawn, from 0 to 1, sets how far the right edge reaches; show sets it to 1
 * at once and calls then, or animates it from 0 over 500 ms and calls then at the end. start
 * forwards to show.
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
import android.widget.FrameLayout

/**
 * A terminal window around its children: a frame with a title bar. show(true) draws the frame
 * out from the left edge before calling then.
 */
class TerminalConsoleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val density = context.resources.displayMetrics.density
    private val paint = Paint().apply { strokeWidth = density }
    private var color = Color.WHITE
    private var drawn = 1f

    init {
        setWillNotDraw(false)
    }

    fun setColor(color: Int) {
        this.color = color
        invalidate()
    }

    fun show(animate: Boolean, then: () -> Unit = {}) {
        if (!animate) {
            drawn = 1f
            invalidate()
            then()
            return
        }
        ValueAnimator.ofFloat(0f, 1f).setDuration(500).apply {
            addUpdateListener {
                drawn = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    then()
                }
            })
            start()
        }
    }

    fun start(animate: Boolean, then: () -> Unit) = show(animate, then)

    override fun onDraw(canvas: Canvas) {
        val half = paint.strokeWidth / 2
        // With width 300 and density 2, drawn 0.5 puts the right edge at 1 + 298 * 0.5 = 150.
        val right = half + (width - density) * drawn
        paint.color = color
        paint.style = Paint.Style.STROKE
        canvas.drawRect(half, half, right, height - half, paint)
        paint.style = Paint.Style.FILL
        // The filled band down to 6dp is the title bar, matching the frame's width as it grows.
        canvas.drawRect(half, half, right, 6 * density, paint)
    }
}
