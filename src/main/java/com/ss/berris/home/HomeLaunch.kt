package com.ss.berris.home

/**
 * Counts the home activities alive in this process; a second one is a relaunch.
 */
object HomeLaunch {
    private var alive = 0

    fun onCreated() {
        alive++
    }

    fun onDestroyed() {
        alive--
    }

    fun isRelaunch(): Boolean = alive > 1
}
