/*
 * Builds a widget that shows a globe, a column chart with its background, boundary and progress
 * line, and a fixed block of code text. getView inflates a fresh layout on every call and rebinds
 * all fields, creating a new ColumnChartHelper over the chart. enter starts the globe and the
 * chart, and pause and resume reach only the chart helper. Every other method dereferences with
 * !!, so getView must run first.
 */
package com.ss.arison.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.ss.aris.open.widget.ArisWidget
import com.ss.arison.R
import com.ss.arison.chart.ColumnChartHelper
import com.ss.arison.views.BoundaryView
import com.ss.globe.view.GlobeView
import com.ss.views.ProgressLineView
import lecho.lib.hellocharts.view.ColumnChartView

class GlobeWidget : ArisWidget() {

    var globeView : GlobeView? = null
    private var chartController : ColumnChartHelper? = null

    private var columnChart: ColumnChartView? = null
    private var backgroundView: View? = null
    private var boundaryView: BoundaryView? = null
    private var progressLine: ProgressLineView? = null

    override fun enter(then:()->Unit, withAnimation: Boolean) {
        globeView!!.start()
        chartController!!.start()
        then.invoke()
    }

    /**
     * Each call replaces the fields and the chart helper, so later calls act only on the newest
     * view.
     */
    override fun getView(group: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.widget_console_globe, group, false)
        globeView = view.findViewById(R.id.globeView)

        columnChart = view.findViewById(R.id.column1)
        backgroundView = view.findViewById(R.id.column1_background)
        boundaryView = view.findViewById(R.id.column1_boundary)
        progressLine = view.findViewById(R.id.column1_progress)

        view.findViewById<TextView>(R.id.codeView).text = "structgroup_infoinit_groups\n};\nstructgroup_info * groups_alloc{\n  structgroup_info * group_info;\n  intnblocks;\n  inti;\n  nblocks =  NGROUPS_PER_BLOCK;\n  nblocks = nblocks ? : 1;\n  group_info = kmalloc(gid_, GFP_USER);\n  if (!group_info)\n    return NULL;"

        // The helper is built here but its chart starts only in enter.
        chartController = ColumnChartHelper(context, columnChart!!)

        return view
    }

    override fun onPause() {
        super.onPause()
        chartController!!.pause()
    }

    override fun onResume() {
        super.onResume()
        chartController!!.resume()
    }

    override fun setTextColor(it: Int) {
        globeView!!.setThemeColor(it)

        // 0x88 is 136 of 255, about 53% opacity, for the boundary, and 0x33 is 51, 20% opacity,
        // for the background. Red 0xFFFF0000 gives 0x88FF0000 and 0x33FF0000, while the globe and
        // progress line keep the full colour.
        val transColor = ColorUtils.setAlphaComponent(it, 0x88)
        val darker = ColorUtils.setAlphaComponent(it, 0x33)
        backgroundView!!.setBackgroundColor(darker)
        boundaryView!!.setBoundaryColor(transColor)

        progressLine!!.setColor(it)
    }

}
