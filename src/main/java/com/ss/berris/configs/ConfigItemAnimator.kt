package com.ss.berris.configs

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * Rows animate themselves when bound, so a changed row is not cross-faded as well.
 */
class ConfigItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
