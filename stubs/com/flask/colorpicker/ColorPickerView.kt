// Stands for the QuadFlask colour picker view: a hue/saturation wheel that reports the colour touched on it.
package com.flask.colorpicker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.min

class ColorPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val listeners = ArrayList<OnColorChangedListener>()
    private val wheelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var selectedColor = Color.WHITE

    fun addOnColorChangedListener(listener: OnColorChangedListener) {
        listeners.add(listener)
    }

    private fun radius(): Float = min(width, height) / 2f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val cx = w / 2f
        val cy = h / 2f
        if (radius() <= 0f) return
        val hues = IntArray(7) { Color.HSVToColor(floatArrayOf((it * 60f) % 360f, 1f, 1f)) }
        val sweep = SweepGradient(cx, cy, hues, null)
        val white = RadialGradient(cx, cy, radius(), Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP)
        wheelPaint.shader = ComposeShader(sweep, white, PorterDuff.Mode.SRC_OVER)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(width / 2f, height / 2f, radius(), wheelPaint)
    }

    /** Hue from the angle around the centre, saturation from the distance to it (white in the middle). */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                val dx = event.x - width / 2f
                val dy = event.y - height / 2f
                // Any touched point gives its own hue and saturation at full brightness here,
                // while the library's wheel snaps to the nearest of its fixed colour dots and uses
                // its current lightness.
                val hue = ((Math.toDegrees(atan2(dy, dx).toDouble()) + 360.0) % 360.0).toFloat()
                val saturation = min(1f, hypot(dx, dy) / radius())
                val color = Color.HSVToColor(floatArrayOf(hue, saturation, 1f))
                if (color != selectedColor) {
                    selectedColor = color
                    listeners.forEach { it.onColorChanged(color) }
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
