/*
 * onDraw fits a ring into the centered square of the shorter side, with a stroke a tenth of that
 * side and an inset of half a stroke so it stays inside; it paints a faint full ring, then an arc
 * from the top sweeping percent times shown. The setters change percent and color, and animateIn
 * moves shown from 0 to 1.
 */
package com.ss.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.ColorUtils

/**
 * A ring with an arc from the top, clockwise, for a percent of 0..100.
 */
class RingProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private var themeColor = Color.WHITE
    private var percent = 100
    // Share of the percent drawn, 0..1, grown by animateIn.
    private var shown = 1f

    fun setPercent(percent: Int) {
        this.percent = percent
        invalidate()
    }

    fun setThemeColor(color: Int) {
        themeColor = color
        invalidate()
    }

    /**
     * Grows the arc from empty to its percent over 800 ms, after delay ms.
     */
    fun animateIn(delay: Int) {
        // Reset and redrawn at once, so the arc stays empty through the start delay.
        shown = 0f
        invalidate()
        ValueAnimator.ofFloat(0f, 1f).setDuration(800).apply {
            startDelay = delay.toLong()
            addUpdateListener {
                shown = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val size = Math.min(width, height).toFloat()
        paint.strokeWidth = size / 10
        val inset = paint.strokeWidth / 2
        val left = (width - size) / 2 + inset
        val top = (height - size) / 2 + inset
        val right = left + size - paint.strokeWidth
        val bottom = top + size - paint.strokeWidth
        paint.color = ColorUtils.setAlphaComponent(themeColor, 0x33)
        canvas.drawArc(left, top, right, bottom, 0f, 360f, false, paint)
        paint.color = themeColor
        // 3.6 degrees per percent: percent 75, fully shown, sweeps 270 degrees clockwise from -90,
        // the top.
        canvas.drawArc(left, top, right, bottom, -90f, 3.6f * percent * shown, false, paint)
    }
}
