/*
 * Each onDraw paints the rings and cross hair; while running it also rotates a sweep-gradient
 * circle by an angle taken from the time since start, then calls postInvalidateOnAnimation so the
 * next frame follows. stop only clears the flag, so the next draw leaves out the beam and
 * schedules nothing more; start records a new start time, so the beam begins again at angle 0.
 */
package com.ss.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.SweepGradient
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.ColorUtils

/**
 * Range rings and a cross hair with a beam sweeping round, one turn in 3 s, while started.
 */
class RadarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = context.resources.displayMetrics.density
    }
    private val beamPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var color = Color.WHITE
    private var startTime = 0L
    private var running = false

    fun setColor(color: Int) {
        this.color = color
        invalidate()
    }

    /**
     * Does nothing while already sweeping.
     */
    fun start() {
        if (running) return
        running = true
        startTime = SystemClock.uptimeMillis()
        invalidate()
    }

    fun stop() {
        running = false
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val radius = Math.min(cx, cy)
        linePaint.color = ColorUtils.setAlphaComponent(color, 0x66)
        for (i in 1..3) canvas.drawCircle(cx, cy, radius * i / 3, linePaint)
        canvas.drawLine(cx - radius, cy, cx + radius, cy, linePaint)
        canvas.drawLine(cx, cy - radius, cx, cy + radius, linePaint)

        if (!running) return
        // Elapsed time modulo 3000 ms maps to 0..360 degrees: 4500 ms after start leaves 1500 ms,
        // so 180 degrees.
        val angle = (SystemClock.uptimeMillis() - startTime) % 3000 * 360f / 3000
        // Transparent up to 0.75 of the turn, then fading in, so only the quarter just behind the
        // leading edge is tinted.
        beamPaint.shader = SweepGradient(cx, cy, intArrayOf(Color.TRANSPARENT, ColorUtils.setAlphaComponent(color, 0xAA)), floatArrayOf(0.75f, 1f))
        canvas.save()
        canvas.rotate(angle, cx, cy)
        canvas.drawCircle(cx, cy, radius, beamPaint)
        canvas.restore()
        postInvalidateOnAnimation()
    }
}
