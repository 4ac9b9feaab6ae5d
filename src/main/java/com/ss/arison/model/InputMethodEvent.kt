/*
 * Holds one input method number, set once, for an event to carry.
 */
package com.ss.arison.model

class InputMethodEvent(val inputMethod: Int)
