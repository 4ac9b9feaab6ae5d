/*
 * Debug log; a null message is logged as the text null.
 */
package com.ss.common

import android.util.Log

object Logger {
    fun d(tag: String, msg: String?) {
        Log.d(tag, msg.toString())
    }
}
