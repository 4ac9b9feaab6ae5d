/*
 * Writes debug messages to the Android log under a tag.
 */
package com.ss.aris.open.util

import android.util.Log

object Logger {

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }
}
