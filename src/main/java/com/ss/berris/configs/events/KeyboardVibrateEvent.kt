package com.ss.berris.configs.events

/**
 * Immutable holder of a single Boolean, vibrate, with no other state.
 */
class KeyboardVibrateEvent(val vibrate: Boolean)
