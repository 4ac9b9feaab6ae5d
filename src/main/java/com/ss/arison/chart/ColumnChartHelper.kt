/*
 * Drives a hellocharts column chart of 8 columns, each with one subcolumn that starts at 0. While
 * running, a main-thread runnable gives every subcolumn a random target from 0 to 99, animates to
 * it over 400 ms and reposts itself 600 ms later. pause drops the pending runnable, and start,
 * enter and resume restart it only when stopped.
 */
package com.ss.arison.chart

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import androidx.core.graphics.ColorUtils
import lecho.lib.hellocharts.model.Column
import lecho.lib.hellocharts.model.ColumnChartData
import lecho.lib.hellocharts.model.SubcolumnValue
import lecho.lib.hellocharts.view.ColumnChartView
import java.util.Random

/** A live column chart: the columns grow to new levels every 600 ms while running. */
class ColumnChartHelper(context: Context, private val chartView: ColumnChartView) {

    private val random = Random()
    private val handler = Handler(Looper.getMainLooper())
    private var running = false
    /**
     * An alpha of 0xCC out of 0xFF leaves the white about 80% opaque.
     */
    private val color = ColorUtils.setAlphaComponent(Color.WHITE, 0xCC)

    private val data: ColumnChartData = ColumnChartData(List(COLUMNS) {
        Column(listOf(SubcolumnValue(0f, color)))
    })

    private val update = object : Runnable {
        override fun run() {
            data.columns.forEach { column ->
                column.values.forEach { it.setTarget(random.nextInt(100).toFloat()) }
            }
            chartView.startDataAnimation(400L)
            handler.postDelayed(this, 600L)
        }
    }

    init {
        // The chart ignores touches, so it can't be zoomed or scrolled.
        chartView.isInteractive = false
        chartView.columnChartData = data
    }

    fun start() {
        // Without this guard a second start would queue another loop and double the update rate.
        if (running) return
        running = true
        handler.post(update)
    }

    fun enter() = start()

    fun pause() {
        running = false
        handler.removeCallbacks(update)
    }

    fun resume() = start()

    companion object {
        private const val COLUMNS = 8
    }
}
