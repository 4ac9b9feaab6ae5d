/*
 * Lists six fixed colour templates as opaque ARGB ints. Each hex literal needs toInt because
 * values above 0x7FFFFFFF are Long literals in Kotlin. The list is built anew on each call.
 */
package com.ss.berris.configs

object ColorTemplates {

    /**
     * Each template gives base, theme, pipe and keyboard colours, all readable on a dark console.
     */
    fun getTemplates(): List<ColorConfig> = listOf(
            ColorConfig(0xFF33FF66.toInt(), 0xFF00C853.toInt(), 0xFFB9F6CA.toInt(), 0xFF00E676.toInt()),
            ColorConfig(0xFFFFB300.toInt(), 0xFFFF6F00.toInt(), 0xFFFFE082.toInt(), 0xFFFFA000.toInt()),
            ColorConfig(0xFF40C4FF.toInt(), 0xFF0091EA.toInt(), 0xFFB3E5FC.toInt(), 0xFF00B0FF.toInt()),
            ColorConfig(0xFFFF5252.toInt(), 0xFFD50000.toInt(), 0xFFFFCDD2.toInt(), 0xFFFF1744.toInt()),
            ColorConfig(0xFFE040FB.toInt(), 0xFFAA00FF.toInt(), 0xFFF3E5F5.toInt(), 0xFFD500F9.toInt()),
            ColorConfig(0xFFFFFFFF.toInt(), 0xFFBDBDBD.toInt(), 0xFFEEEEEE.toInt(), 0xFFE0E0E0.toInt())
    )
}
