package com.ss.aris

import android.graphics.Color

/**
 * The console's text colours before any is chosen.
 */
class TerminalTheme {
    val baseColor = Color.parseColor("#FF33FF66")
    val themeColor = Color.parseColor("#FF1B8C3A")
    val pipeColor = Color.parseColor("#FFFFFFFF")

    fun getBorderColor(): Int = themeColor
}
