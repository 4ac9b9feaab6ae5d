/*
 * Posted by the settings screen when the input method setting changes.
 */
package com.ss.berris.configs

class InputMethodChangeEvent(val inputMethod: Int)
