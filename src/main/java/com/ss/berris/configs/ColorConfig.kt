/*
 * Holds the base, theme, pipe and keyboard colours of one template as ints.
 */
package com.ss.berris.configs

class ColorConfig(val baseColor: Int, val themeColor: Int, val pipeColor: Int, val keyboardColor: Int)
