/*
 * A launcher that takes the console text colour as an int.
 */
package com.ss.berris

interface ITexture {
    fun setTextColor(color: Int)
}
