/*
 * Maps numeric widget ids both to preview drawables and to new widget instances. An id taken from
 * getWidgetSpecs and passed to createWidget builds the matching widget. A new widget needs the
 * same id added in both places.
 */
package com.ss.arison.widget2

import com.ss.aris.open.widget.ArisWidget
import com.ss.arison.R
import com.ss.arison.widget.BatmanWidget
import com.ss.arison.widget.CodingWidget
import com.ss.arison.widget.DisplayWidget
import com.ss.arison.widget.GlobeWidget
import com.ss.arison.widget.IronmanWidget
import com.ss.arison.widget.IronmanWidget2
import com.ss.arison.widget.LocationWidget
import com.ss.arison.widget.MatrixWidget
import com.ss.arison.widget.NotificationConsoleWidget
import com.ss.arison.widget.RadarWidget
import com.ss.arison.widget.SystemMonitorWidget

object WidgetRegistry {
    /**
     * Builds a fresh list on each call, so a caller can change it without affecting later calls.
     * Ids 1 and 6 are absent.
     */
    fun getWidgetSpecs(): ArrayList<IntPair> = arrayListOf(
        IntPair(0, R.drawable.c_widget_display),
        IntPair(2, R.drawable.c_widget_matrix),
        IntPair(3, R.drawable.c_widget_map),
        IntPair(4, R.drawable.c_widget_notification),
        IntPair(5, R.drawable.c_widget_ironman),
        IntPair(7, R.drawable.c_widget_ironman2),
        IntPair(8, R.drawable.world_map1),
        IntPair(9, R.drawable.world_map2),
        IntPair(10, R.drawable.world_map4),
        IntPair(11, R.drawable.c_widget_coding),
        IntPair(12, R.drawable.c_widget_terminal),
        IntPair(13, R.drawable.c_widget_globe),
        IntPair(14, R.drawable.c_widget_batman),
        IntPair(15, R.drawable.batman_suite_widget2)
    )

    /**
     * Each call returns a new instance. Any id without a branch, such as 1, 6 or a negative
     * number, gives DisplayWidget instead of failing.
     */
    fun createWidget(id: Int): ArisWidget = when (id) {
        0 -> DisplayWidget()
        2 -> MatrixWidget()
        // Ids 3, 8, 9 and 10 all build LocationWidget and differ only in the map drawable passed
        // to it.
        3 -> LocationWidget(R.drawable.world_map)
        4 -> NotificationConsoleWidget()
        5 -> IronmanWidget2()
        7 -> IronmanWidget()
        8 -> LocationWidget(R.drawable.world_map1)
        9 -> LocationWidget(R.drawable.world_map2)
        10 -> LocationWidget(R.drawable.world_map4)
        11 -> CodingWidget()
        12 -> SystemMonitorWidget()
        13 -> GlobeWidget()
        14 -> BatmanWidget()
        15 -> RadarWidget()
        else -> DisplayWidget()
    }
}
