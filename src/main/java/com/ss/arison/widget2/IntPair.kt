/*
 * Holds two immutable ints. WidgetRegistry uses it to pair a widget id with a preview drawable.
 */
package com.ss.arison.widget2

class IntPair(val first: Int, val second: Int)
