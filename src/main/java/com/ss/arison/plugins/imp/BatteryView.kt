package com.ss.arison.plugins.imp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring gauge of the battery: a faint full ring with an arc for the percent left. */
class BatteryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var percent = 0
    private val stroke = 3f * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        color = Color.WHITE
    }
    private val bounds = RectF()

    fun setPercent(percent: Int) {
        this.percent = percent.coerceIn(0, 100)
        invalidate()
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bounds.set(stroke, stroke, width - stroke, height - stroke)
        val alpha = paint.alpha
        paint.alpha = alpha / 4
        canvas.drawOval(bounds, paint)
        paint.alpha = alpha
        canvas.drawArc(bounds, -90f, percent * 3.6f, false, paint)
    }
}
