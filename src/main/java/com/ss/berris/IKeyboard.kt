package com.ss.berris

/** A launcher with its own keyboard, set up from the keyboard settings. */
interface IKeyboard {
    fun setKeyboardHeight(height: Int)
    fun setKeyboardStyle(style: Int)
    fun setKeyboardVibrate(vibrate: Boolean)
    fun setKeyboardTextColor(color: Int)
    fun setKeyboardBackgroundColor(color: Int)
    fun displaySymbols(display: Boolean)
    fun setKeyboardSoundEffectEnabled(enabled: Boolean)
}
