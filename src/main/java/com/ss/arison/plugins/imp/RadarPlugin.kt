/*
 * Hosts a radar sweep over a map and a grid, with three lines of text beside it. The radar runs
 * while the plugin is shown: onResume, onAppear and onReport start it, and onPause, onStop and
 * onDestroy stop it. Because of this, start or stop can be called several times in a row, for
 * example when a pause is followed by a stop. applyColor gives every part the same colour.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.AbsPlugin
import com.ss.views.GridLineView
import com.ss.views.RadarView

class RadarPlugin(context: Context, bridge: Console, group: ViewGroup) :
    AbsPlugin(context, bridge, group) {

    lateinit var radarView: RadarView
    lateinit var mapView: ImageView
    lateinit var gridView: GridLineView
    lateinit var firstText: TextView
    lateinit var secondText: TextView
    lateinit var thirdText: TextView

    override fun onCreateView(parent: ViewGroup): View {
        return LayoutInflater.from(mContext).inflate(R.layout.layout_plugin_radar, parent, false)
            .apply {
                radarView = findViewById(R.id.radarView)
                mapView = findViewById(R.id.map)
                gridView = findViewById(R.id.grid)
                firstText = findViewById(R.id.text1)
                secondText = findViewById(R.id.text2)
                thirdText = findViewById(R.id.text3)
            }
    }

    override fun onResume() {
        super.onResume()
        radarView.start()
    }

    override fun onAppear(then: () -> Unit) {
        super.onAppear(then)
        radarView.start()
    }

    override fun onStop() {
        super.onStop()
        radarView.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        radarView.stop()
    }

    override fun onPause() {
        super.onPause()
        radarView.stop()
    }

    override fun applyColor(color: Int) {
        super.applyColor(color)
        radarView.setColor(color)
        mapView.setColorFilter(color)
        // Alpha 0x48 (72 of 255, about 28% opaque) keeps the grid boundary faint next to the
        // full-strength radar and text.
        gridView.setBoundaryColor(ColorUtils.setAlphaComponent(color, 0x48))
        firstText.setTextColor(color)
        secondText.setTextColor(color)
        thirdText.setTextColor(color)
    }

    override fun onReport(reportValue: String, then: (Int) -> Unit) {
        super.onReport(reportValue, then)
        // The base report handling runs first, and then the sweep is restarted.
        radarView.start()
    }

    override fun getReadyText(): String {
        return "INTERCEPTION READY"
    }
}
