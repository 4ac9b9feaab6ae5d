package com.ss.arison.plugins

/** What the plugins launcher offers: the plugins' settings and the swap of a slot's plugin. */
interface PluginSettings : IPluginSetting {
    fun getSetting(key: String): String
    fun putSetting(key: String, value: String)
    fun replacePlugin(position: Int, type: Int)

    override fun setPlugin(slot: Int, type: Int) = replacePlugin(slot, type)
}
