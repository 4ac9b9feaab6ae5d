/*
 * Drives a dashboard widget with a radar, three column charts, progress bars and spinning track
 * images, all in one lazily inflated layout. getView must run first: it inflates the layout once,
 * builds a ColumnChartHelper for each chart view and caches the two agent-card progress bars that
 * later calls use. enter starts the endless animations, the radar and the charts. onPause and
 * onResume pause and resume the charts, and onResume also starts the self-repeating progress
 * animations. setTextColor tints every part from one color, with fixed alpha levels for
 * backgrounds and borders.
 */
package com.ss.arison.widget

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.ss.aris.open.widget.AbsArisWidget
import com.ss.arison.R
import com.ss.arison.chart.ColumnChartHelper
import com.ss.arison.views.BoundaryView
import com.ss.common.util.IndexPicker
import com.ss.views.GridLineView
import com.ss.views.ProgressLineView
import com.ss.views.RadarView
import lecho.lib.hellocharts.view.ColumnChartView

class RadarWidget: AbsArisWidget() {
    /**
     * Inflated once by getView and reused; startAnimations and enter use !!, so they throw
     * NullPointerException if getView has not run.
     */
    private var rootView: View? = null

    /**
     * Stay null until getView, so the ?. calls in onPause, onResume and enter do nothing before
     * then.
     */
    private var chart1: ColumnChartHelper? = null
    private var chart2: ColumnChartHelper? = null
    private var chart3: ColumnChartHelper? = null
    /**
     * Assigned in getView; onResume before getView throws UninitializedPropertyAccessException.
     */
    private lateinit var progressOne: ProgressLineView
    private lateinit var progressTwo: ProgressLineView

    /**
     * Animates to a value from IndexPicker.pick(100, 0), then calls itself again from the
     * completion callback, forming a loop. The loop is not cancelled directly; it ends at the
     * first completion that sees hasPaused set.
     */
    private fun animateProgress(progress: ProgressLineView) {
        progress.animateTo(IndexPicker.pick(100, 0)) {
            if (!hasPaused)
                animateProgress(progress)
        }
    }

    // Pulses the track center and keeps the outer ring spinning.
    private fun startAnimations() {
        // Fades in over 1000 ms and then back out, so a full cycle takes 2 s.
        val pulse = AlphaAnimation(0f, 1f)
        pulse.duration = 1000L
        pulse.repeatCount = Animation.INFINITE
        pulse.repeatMode = Animation.REVERSE
        pulse.interpolator = LinearInterpolator()
        rootView!!.findViewById<ImageView>(R.id.p40_track_center).startAnimation(pulse)
        // Pivot 0.5 and 0.5 relative to the view is its center; from 0 to -360 degrees is one
        // counterclockwise turn.
        val rotation = RotateAnimation(
            0f, -360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        // One turn per 6000 ms is 60 degrees per second; LINEAR keeps that speed constant, and
        // RESTART jumps from -360 back to 0.
        rotation.duration = 6000L
        rotation.interpolator = LinearInterpolator()
        rotation.repeatCount = Animation.INFINITE
        rotation.repeatMode = Animation.RESTART
        rootView!!.findViewById<ImageView>(R.id.p40_track_c1).startAnimation(rotation)
    }

    @SuppressLint("InflateParams", "ResourceType")
    override fun getView(vg: ViewGroup?): View {
        // Only the first call inflates; later calls return the same view even if vg differs.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(
                R.layout.widget_console_batman2,
                vg, false
            )
            val chartView1 = rootView!!.findViewById<ColumnChartView>(R.id.column1)
            chart1 = ColumnChartHelper(context, chartView1)
            val chartView2 = rootView!!.findViewById<ColumnChartView>(R.id.column2)
            chart2 = ColumnChartHelper(context, chartView2)
            val chartView3 = rootView!!.findViewById<ColumnChartView>(R.id.column3)
            chart3 = ColumnChartHelper(context, chartView3)
            rootView?.findViewById<ProgressLineView>(R.id.column1_progress)?.setup(10)
            rootView?.findViewById<ProgressLineView>(R.id.column2_progress)?.setup(8)
            rootView?.findViewById<ProgressLineView>(R.id.column3_progress)?.setup(12)

            progressOne = rootView!!.findViewById(R.id.agent_card_progress1)
            progressTwo = rootView!!.findViewById(R.id.agent_card_progress2)
        }
        return rootView!!
    }

    /**
     * Only the charts are paused here; the progress loops stop at their next completion through
     * the hasPaused check.
     */
    override fun onPause() {
        super.onPause()
        chart1?.pause()
        chart2?.pause()
        chart3?.pause()
    }

    /**
     * Each call starts a fresh progress loop for both agent-card bars.
     */
    override fun onResume() {
        super.onResume()
        chart1?.resume()
        chart2?.resume()
        chart3?.resume()
        animateProgress(progressOne)
        animateProgress(progressTwo)
    }

    /**
     * Everything is started at once and then is called right away, without waiting for any
     * animation to finish.
     */
    override fun enter(then: () -> Unit, win: Boolean) {
        startAnimations()
        rootView!!.findViewById<RadarView>(R.id.radarView).start()
        chart1?.start()
        chart2?.start()
        chart3?.start()
        then()
    }

    @SuppressLint("ResourceAsColor")
    override fun setTextColor(color: Int) {
        // The grid gets alpha 72 of 255, about 28% opacity.
        rootView?.findViewById<GridLineView>(R.id.grid)?.setBoundaryColor(
            ColorUtils.setAlphaComponent(
                color,
                72
            )
        )
        rootView?.findViewById<ImageView>(R.id.map)?.setColorFilter(color)
        rootView?.findViewById<TextView>(R.id.text1)?.setTextColor(color)
        rootView?.findViewById<TextView>(R.id.text2)?.setTextColor(color)
        rootView?.findViewById<TextView>(R.id.text3)?.setTextColor(color)
        rootView?.findViewById<RadarView>(R.id.radarView)?.setColor(color)
        rootView?.findViewById<ImageView>(R.id.p40_track_bcg)?.setColorFilter(color)
        rootView?.findViewById<ImageView>(R.id.p40_track_c1)?.setColorFilter(color)
        // Alpha 204 of 255 is 80% opacity, so the icons stay slightly see-through.
        val iconColor = ColorUtils.setAlphaComponent(color, 204)
        // MULTIPLY blends iconColor with the image pixels instead of replacing them.
        rootView?.findViewById<ImageView>(R.id.p41_c1)?.setColorFilter(
            iconColor,
            PorterDuff.Mode.MULTIPLY
        )
        rootView?.findViewById<ImageView>(R.id.p41_c2)?.setColorFilter(
            iconColor,
            PorterDuff.Mode.MULTIPLY
        )

        // Borders use alpha 136 (about 53%) and fills use alpha 51 (20%), so a border shows over
        // its fill.
        val boundaryColor = ColorUtils.setAlphaComponent(color, 136)
        val colorBg = ColorUtils.setAlphaComponent(color, 51)
        rootView?.findViewById<View>(R.id.column1_background)?.setBackgroundColor(colorBg)
        rootView?.findViewById<View>(R.id.column2_background)?.setBackgroundColor(colorBg)
        rootView?.findViewById<View>(R.id.column3_background)?.setBackgroundColor(colorBg)
        rootView?.findViewById<BoundaryView>(R.id.column1_boundary)?.setBoundaryColor(boundaryColor)
        rootView?.findViewById<BoundaryView>(R.id.column2_boundary)?.setBoundaryColor(boundaryColor)
        rootView?.findViewById<BoundaryView>(R.id.column3_boundary)?.setBoundaryColor(boundaryColor)
        rootView?.findViewById<ProgressLineView>(R.id.column1_progress)?.setColor(color)
        rootView?.findViewById<ProgressLineView>(R.id.column2_progress)?.setColor(color)
        rootView?.findViewById<ProgressLineView>(R.id.column3_progress)?.setColor(color)

        // The agent card reuses the column fill and border shades so both panels match.
        rootView?.findViewById<View>(R.id.agent_card_background)?.setBackgroundColor(colorBg)
        rootView?.findViewById<View>(R.id.agent_card_bar)?.setBackgroundColor(color)
        rootView?.findViewById<TextView>(R.id.agent_card_name)?.setTextColor(color)
        rootView?.findViewById<ProgressLineView>(R.id.agent_card_progress1)?.setColor(color)
        rootView?.findViewById<ProgressLineView>(R.id.agent_card_progress2)?.setColor(color)
        rootView?.findViewById<BoundaryView>(R.id.agent_card_boundary)?.setBoundaryColor(boundaryColor)
    }
}
