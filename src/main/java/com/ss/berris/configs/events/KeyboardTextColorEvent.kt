package com.ss.berris.configs.events

/**
 * Immutable holder of a single Int, color, with no other state.
 */
class KeyboardTextColorEvent(val color: Int)
