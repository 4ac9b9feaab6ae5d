/*
 * Draws the whole dot sphere again in each onDraw. The rotation comes from uptime elapsed since
 * start(). While running, each draw schedules the next one, so once started the animation keeps
 * going. Before start() the globe is drawn still at angle 0.
 */
package com.ss.globe.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.ColorUtils

/**
 * A globe of dots, one every 10 degrees of latitude and longitude, turning once in 20 s after
 * start(). Dots on the far side are faint.
 */
class GlobeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dot = 1.5f * context.resources.displayMetrics.density
    private var themeColor = Color.WHITE
    private var startTime = 0L
    private var running = false

    fun setThemeColor(color: Int) {
        themeColor = color
        invalidate()
    }

    fun start() {
        if (running) return
        running = true
        startTime = SystemClock.uptimeMillis()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val radius = Math.min(cx, cy) - dot
        // Elapsed time wraps every 20000 ms into 0 to 2π; after 5000 ms the turn is π/2.
        val turn = if (running) (SystemClock.uptimeMillis() - startTime) % 20000 * 2 * Math.PI / 20000 else 0.0
        // Latitudes -80 to 80 give 17 rings of 36 dots each, 612 dots in all.
        for (lat in -80..80 step 10) {
            val phi = Math.toRadians(lat.toDouble())
            for (lon in 0 until 360 step 10) {
                val theta = Math.toRadians(lon.toDouble()) + turn
                val x = Math.cos(phi) * Math.sin(theta)
                val z = Math.cos(phi) * Math.cos(theta)
                // z is depth toward the viewer; dots behind keep the colour at alpha 0x40, about a
                // quarter.
                paint.color = if (z >= 0) themeColor else ColorUtils.setAlphaComponent(themeColor, 0x40)
                // Orthographic projection: x comes from longitude and y from latitude, negated
                // because screen y grows downward.
                canvas.drawCircle(cx + (radius * x).toFloat(), cy - (radius * Math.sin(phi)).toFloat(), dot, paint)
            }
        }
        if (running) postInvalidateOnAnimation()
    }
}
