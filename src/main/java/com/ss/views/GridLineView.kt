/*
 * Draws vertical and horizontal lines at each step from the left and top edges, stopping short of
 * the far edges, then a border; one 1dp stroke paint serves all of them, so setBoundaryColor
 * recolors grid and border together.
 */
package com.ss.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Grid lines every 20dp, framed by a line along the bounds.
 */
class GridLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val step = 20 * context.resources.displayMetrics.density
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = context.resources.displayMetrics.density
        color = 0x48FFFFFF
    }

    fun setBoundaryColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        var x = step
        while (x < w) {
            canvas.drawLine(x, 0f, x, h, paint)
            x += step
        }
        var y = step
        while (y < h) {
            canvas.drawLine(0f, y, w, y, paint)
            y += step
        }
        // The half-stroke inset keeps the centered border stroke inside the view.
        val half = paint.strokeWidth / 2
        canvas.drawRect(half, half, w - half, h - half, paint)
    }
}
