package com.ss.berris.setup

import com.ss.berris.ads.AdsHelper
import com.ss.berris.home.Home

/**
 * Runs Home's colour template picker, which previews, stores or restores the colours itself.
 * then reports whether it was displayed.
 */
class ColorDialog(private val home: Home, private val tutorial: Boolean, ads: AdsHelper) {

    fun displayColors(skip: Boolean, then: (Boolean) -> Unit = {}) {
        if (skip) {
            then(false)
            return
        }
        home.selectColorTemplate(if (tutorial) "tutorial" else "config")
        then(true)
    }
}
