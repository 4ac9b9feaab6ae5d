package com.ss.berris

/** A launcher that can drop its stored state and start over. */
interface BaseBerrisLauncher {
    fun reset()
}
