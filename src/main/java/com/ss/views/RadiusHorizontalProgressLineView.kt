/*
 * Draws a full-width rounded track in the bar color at alpha 0x33, then a rounded fill over it
 * whose right end follows progress; the setters store their value and invalidate.
 */
package com.ss.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.ColorUtils

/**
 * A round-ended horizontal bar filled to a progress of 0..100.
 */
class RadiusHorizontalProgressLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var barColor = Color.WHITE
    private var progress = 0

    fun setBarColor(color: Int) {
        barColor = color
        invalidate()
    }

    fun getProgress(): Int = progress

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        val radius = h / 2
        paint.color = ColorUtils.setAlphaComponent(barColor, 0x33)
        canvas.drawRoundRect(0f, 0f, width.toFloat(), h, radius, radius, paint)
        paint.color = barColor
        // The fill starts one height wide so its round ends form a circle at 0: with width 200 and
        // height 20, progress 50 ends at 20 + 180 * 0.5 = 110.
        canvas.drawRoundRect(0f, 0f, h + (width - h) * progress / 100f, h, radius, radius, paint)
    }
}
