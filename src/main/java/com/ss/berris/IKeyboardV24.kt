/*
 * Adds control of the keyboard's button colour to the keyboard setters.
 */
package com.ss.berris

interface IKeyboardV24 : IKeyboard {
    fun setKeyboardButtonColor(color: Int)
}
