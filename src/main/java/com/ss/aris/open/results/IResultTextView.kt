package com.ss.aris.open.results

import android.graphics.Typeface
import android.view.View
import com.ss.aris.open.pipes.entity.Pipe

/**
 * One result item. The type tells whether the pipe takes input from the next item, gives output
 * to it from the previous one, both or neither.
 */
interface IResultTextView {

    enum class Type {
        NONE, INPUT, OUTPUT, BOTH
    }

    fun display(pipe: Pipe, color: Int, displayText: Boolean, type: Type)

    fun getView(): View

    fun setTypeface(typeface: Typeface?)

    fun setTextSize(size: Int)
}
