/*
 * Immutable holder of a single Boolean, display, with no other state.
 */
package com.ss.berris.configs.events

class DisplaySymbolsEvent(val display: Boolean)
