package com.ss.berris.setup

import com.ss.berris.ads.AdsHelper
import com.ss.berris.home.Home

/**
 * Runs Home's keyboard style picker, which applies or unlocks the chosen style itself.
 */
class KeyboardDialog(private val home: Home, tutorial: Boolean, ads: AdsHelper) {

    fun display(skip: Boolean, then: (Boolean, Boolean, Int) -> Unit) {
        if (skip) {
            then(false, false, 0)
            return
        }
        home.selectKeyboardStyle()
        then(true, false, 0)
    }
}
