package com.ss.arison.plugins

import android.content.Context
import com.ss.aris.open.console.Console

/**
 * The host of a console frame. The frame's title is the host's current directory, and its icon
 * asks the host to configure what the frame holds.
 */
interface PluginListener : ITerminal {
    fun getConsole(): Console
    fun getContext(): Context
    fun getCurrentDir(): String
    fun onConfigure()

    override val title: String
        get() = getCurrentDir()
}
