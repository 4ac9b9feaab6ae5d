package com.ss.arison.model

/**
 * Asks the launcher for another terminal font; label is the font's path in the assets.
 */
class FontHelper(val label: String)
