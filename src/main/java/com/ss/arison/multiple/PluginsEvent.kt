package com.ss.arison.multiple

/** Rebuilds the plugin slots; plugins gives a type per slot, null keeps the stored ones. */
class PluginsEvent(val plugins: List<Int>? = null)
