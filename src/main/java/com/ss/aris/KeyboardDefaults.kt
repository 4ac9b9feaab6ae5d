package com.ss.aris

import android.graphics.Color

/**
 * The keyboard's look before any is chosen.
 */
class KeyboardDefaults {
    val style = 0
    val buttonColor = Color.parseColor("#661B8C3A")
    val textColor = Color.parseColor("#FF33FF66")
    val background = Color.TRANSPARENT
    val displaySymbols = true
}
