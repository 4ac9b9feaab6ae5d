package com.ss.arison.plugins

/** A plugin the picker offers: its type id, its preview icon and whether it is free to use. */
class PluginItem(val id: Int, val icon: Int, val isFree: Boolean)
