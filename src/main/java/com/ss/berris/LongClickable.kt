package com.ss.berris

import android.view.View

/** A launcher whose long-pressed view opens the host's config menu. */
interface LongClickable {
    val longClickView: View?
}
