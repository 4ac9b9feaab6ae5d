package com.ss.arison.plugins

/** Puts a plugin type into a slot of the running launcher. */
interface IPluginSetting {
    fun setPlugin(slot: Int, type: Int)
}
