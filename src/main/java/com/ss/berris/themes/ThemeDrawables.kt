/*
 * Maps the numeric theme ids 160 to 170 to their bundled drawable resources, and exposes the ids,
 * a lookup by id and the whole map.
 */
package com.ss.berris.themes

import aris.hacker.launcher.ironman2.R
import java.util.ArrayList

class ThemeDrawables {


    companion object {

        private val themeDrawables: Map<Int, Int> = mapOf(
                Pair(160, R.drawable.theme160),
                Pair(161, R.drawable.theme161),
                Pair(162, R.drawable.theme162),
                Pair(163, R.drawable.theme163),
                Pair(164, R.drawable.theme164),
                Pair(165, R.drawable.theme165),
                Pair(166, R.drawable.theme166),
                Pair(167, R.drawable.theme167),
                Pair(168, R.drawable.theme168),
                Pair(169, R.drawable.theme169),
                Pair(170, R.drawable.theme170)
        )

        fun getThemeIds(): List<Int> {
            // The keys are copied into a new list in the map's insertion order, so changing the
            // list does not touch the map.
            return ArrayList(getDrawables().keys)
        }

        fun drawableUri(index: Int, theme: Int) : String = "drawable://$theme"


        /**
         * Unknown ids give 0 instead of null.
         */
        fun getDrawableRes(id: Int) = themeDrawables[id] ?: 0

        fun getDrawables() = themeDrawables

    }
}
