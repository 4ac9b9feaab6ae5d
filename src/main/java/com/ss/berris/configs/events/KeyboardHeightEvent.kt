package com.ss.berris.configs.events

/**
 * Immutable holder of a single Int, height, with no other state.
 */
class KeyboardHeightEvent(val height: Int)
