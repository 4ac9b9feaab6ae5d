package com.ss.berris.configs.events

/**
 * Immutable holder of a single Boolean, enabled, with no other state.
 */
class KeyboardSoundEffectEvent(val enabled: Boolean)
