// Stands for the kuassivi RipplePulseRelativeLayout: a RelativeLayout that sends rings out from its centre while pulsing.
package com.kuassivi.component

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.RelativeLayout
import kotlin.math.hypot

class RipplePulseRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        RelativeLayout(context, attrs) {

    /** One ring's travel from the centre to the corners, in ms. */
    val pulseDuration: Long = 1500

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var animator: ValueAnimator? = null
    private var fraction = 0f

    init {
        setWillNotDraw(false)
    }

    fun startPulse() {
        if (animator != null) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = pulseDuration
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                fraction = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stopPulse() {
        animator?.cancel()
        animator = null
        fraction = 0f
        invalidate()
    }

    override fun onDetachedFromWindow() {
        stopPulse()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        if (animator != null) {
            paint.alpha = ((1f - fraction) * 255).toInt()
            val maxRadius = hypot(width / 2f, height / 2f)
            canvas.drawCircle(width / 2f, height / 2f, maxRadius * fraction, paint)
        }
        super.onDraw(canvas)
    }
}
