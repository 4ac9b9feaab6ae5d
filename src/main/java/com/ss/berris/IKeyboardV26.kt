package com.ss.berris

/** A launcher that can switch between its own keyboard and the system's input method. */
interface IKeyboardV26 {
    fun setInputMethod(inputMethod: Int)
}
