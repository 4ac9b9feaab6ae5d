/*
 * Reveals a text by posting a Runnable to a main-thread Handler; each run shows one more character
 * and reposts itself after the speed's charDelay, and the run after the last character clears
 * typing and calls the listener. typing holds the pending Runnable so the next typeText can remove
 * it first. Both shorter overloads use Speed.normal, 40 ms a character.
 */
package com.ss.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.TextView

/**
 * Types its text one character at a time, then tells the listener.
 */
class CodingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    class Speed(val charDelay: Long) {
        companion object {
            fun normal() = Speed(40)
        }
    }

    fun interface TipListener {
        fun onComplete()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var typing: Runnable? = null

    /**
     * A new text replaces one still being typed; the replaced one never completes.
     */
    fun typeText(text: CharSequence, speed: Speed, listener: TipListener) {
        typing?.let { handler.removeCallbacks(it) }
        this.text = ""
        val step = object : Runnable {
            private var typed = 0

            override fun run() {
                // An empty text reaches onComplete on the first run, with nothing shown.
                if (typed < text.length) {
                    typed++
                    this@CodingTextView.text = text.subSequence(0, typed)
                    handler.postDelayed(this, speed.charDelay)
                } else {
                    typing = null
                    listener.onComplete()
                }
            }
        }
        typing = step
        handler.post(step)
    }

    fun typeText(text: CharSequence, listener: TipListener) = typeText(text, Speed.normal(), listener)

    fun displayText(text: CharSequence) = typeText(text, Speed.normal()) {}
}
