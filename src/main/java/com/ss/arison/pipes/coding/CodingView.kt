/*
 * Reveals a text in a TextView a few characters at a time on the main looper. startCoding resets
 * the state and posts the typing runnable, which grows the shown prefix by step every 50 ms until
 * the whole text shows. Pausing removes the pending post, and resuming posts it again from where
 * it stopped. The other start, pause and resume methods only forward to these three.
 */
package com.ss.arison.pipes.coding

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.TextView

/** Types a text into itself, step characters every 50 ms, until paused or done. */
class CodingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    private val typingHandler = Handler(Looper.getMainLooper())
    private var content = ""
    private var typed = 0
    private var step = 1
    private var paused = false

    private val typing = object : Runnable {
        override fun run() {
            // With content "abcde" and step 2, the shown prefixes are "ab", "abcd", "abcde"; the
            // run after that returns here and stops reposting.
            if (typed >= content.length) return
            typed = minOf(content.length, typed + step)
            text = content.substring(0, typed)
            typingHandler.postDelayed(this, 50L)
        }
    }

    fun startCoding(content: String, step: Int) {
        // Removing the pending post first keeps two typing loops from running at once when a new
        // text starts mid-typing.
        typingHandler.removeCallbacks(typing)
        this.content = content
        this.step = step
        typed = 0
        paused = false
        text = ""
        typingHandler.post(typing)
    }

    fun showText(content: String, step: Int) = startCoding(content, step)

    fun startTyping(content: String, step: Int) = startCoding(content, step)

    fun pauseCoding() {
        paused = true
        typingHandler.removeCallbacks(typing)
    }

    fun resumeCoding() {
        // Resuming posts only after a pause, so calling it while still typing does not start a
        // second loop.
        if (!paused) return
        paused = false
        typingHandler.post(typing)
    }

    fun pause() = pauseCoding()

    fun resume() = resumeCoding()

    fun pauseTyping() = pauseCoding()

    fun resumeTyping() = resumeCoding()
}
