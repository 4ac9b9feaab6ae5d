package com.ss.arison.plugins

/** The console a frame is drawn for; its title heads the frame. */
interface ITerminal {
    val title: String
}
