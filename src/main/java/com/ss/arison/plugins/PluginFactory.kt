/*
 * Maps a console style number to the frame class that wraps a plugin: styles 1 to 5 have their own
 * frames, and every other value, 0 included, gets the classic frame.
 */
package com.ss.arison.plugins

import com.ss.arison.plugins.console.ClassicConsolePlugin
import com.ss.arison.plugins.console.EmptyConsolePlugin
import com.ss.arison.plugins.console.Frame1ConsolePlugin
import com.ss.arison.plugins.console.Frame2ConsolePlugin
import com.ss.arison.plugins.console.TerminalConsolePlugin
import com.ss.arison.plugins.console.WindowConsolePlugin

/** The console frame for each console style; unknown styles get the classic frame. */
object PluginFactory {
    fun create(consoleStyle: Int): Plugin = when (consoleStyle) {
        1 -> TerminalConsolePlugin()
        2 -> WindowConsolePlugin()
        3 -> Frame1ConsolePlugin()
        4 -> Frame2ConsolePlugin()
        5 -> EmptyConsolePlugin()
        else -> ClassicConsolePlugin()
    }
}
