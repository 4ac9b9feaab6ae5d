/*
 * Pairs an ITextureAris color type with an integer color value.
 */
package com.ss.arison.model

import com.ss.aris.open.console.functionality.ITextureAris

class ColorSetting(val type: ITextureAris.ColorType, val color: Int)
