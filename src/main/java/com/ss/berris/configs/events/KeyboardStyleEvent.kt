package com.ss.berris.configs.events

/**
 * Immutable holder of a single Int, style, with no other state.
 */
class KeyboardStyleEvent(val style: Int)
