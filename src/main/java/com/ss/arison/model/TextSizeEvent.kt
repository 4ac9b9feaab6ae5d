/*
 * Holds one text size, set at construction, for an event to carry.
 */
package com.ss.arison.model

class TextSizeEvent(val size: Int)
