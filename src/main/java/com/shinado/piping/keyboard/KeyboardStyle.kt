package com.shinado.piping.keyboard

/**
 * A keyboard look to pick: preview is the picture of it. Style 3 fills each key with
 * buttonColor; any other style outlines each key in it. The labels take textColor.
 */
class KeyboardStyle(
    val preview: Int,
    val textColor: Int,
    val background: Int,
    val buttonColor: Int,
    val style: Int,
    val displaySymbols: Boolean,
    val layout: Int
)
