/*
 * Shows a window of 20 readings as a line chart. setup fills the window with a random walk from
 * 50, draws it and starts the loop. Each tick drops the oldest reading, appends a new one, redraws
 * and reposts itself 500 ms later on the main looper. Setting color redraws at once, and textColor
 * is another name for color. The alias methods map to setup, start or pause.
 */
package com.ss.arison.chart

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PointValue
import lecho.lib.hellocharts.view.LineChartView
import java.util.Random

/** A live line chart: the line scrolls left by one new reading every half second while running. */
class LineChartController(context: Context, private val chartView: LineChartView) {

    private val values = ArrayList<Float>()
    private val random = Random()
    private val handler = Handler(Looper.getMainLooper())
    private var running = false

    var color: Int = Color.WHITE
        set(value) {
            field = value
            draw()
        }

    var textColor: Int
        get() = color
        set(value) {
            color = value
        }

    private val update = object : Runnable {
        override fun run() {
            // Removing one reading and adding one keeps the size at POINTS. values must not be
            // empty here, because removeAt(0) throws on an empty list.
            values.removeAt(0)
            values.add(nextValue())
            draw()
            handler.postDelayed(this, 500L)
        }
    }

    private fun nextValue(): Float {
        val last = values.lastOrNull() ?: 50f
        // The step is nextInt(41) - 20, which is -20 to 20. For example, 95 + 15 = 110 is clamped
        // to 100.
        return (last + random.nextInt(41) - 20).coerceIn(0f, 100f)
    }

    private fun draw() {
        // A redraw before setup fills values does nothing.
        if (values.isEmpty()) return
        // x is the index, so the newest reading is always drawn at x = 19.
        val points = values.mapIndexed { i, v -> PointValue(i.toFloat(), v) }
        val line = Line(points).setColor(color).setCubic(true).setHasPoints(false).setStrokeWidth(1)
        chartView.lineChartData = LineChartData(listOf(line))
    }

    fun setup() {
        chartView.isInteractive = false
        values.clear()
        repeat(POINTS) { values.add(nextValue()) }
        draw()
        start()
    }

    fun initChart() = setup()

    fun start() {
        if (running) return
        running = true
        // The first tick waits 500 ms, while ColumnChartHelper posts its first one at once.
        handler.postDelayed(update, 500L)
    }

    fun startChart() = start()

    fun pause() {
        running = false
        handler.removeCallbacks(update)
    }

    fun pauseChart() = pause()

    fun resume() = start()

    fun resumeChart() = resume()

    fun destroy() = pause()

    companion object {
        private const val POINTS = 20
    }
}
