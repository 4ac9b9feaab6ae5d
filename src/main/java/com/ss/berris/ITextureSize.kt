/*
 * A launcher that takes the console text size as an int.
 */
package com.ss.berris

interface ITextureSize {
    fun setTextSize(size: Int)
}
