package com.ss.berris.impl

/**
 * What this build of the app is: its store channel and whether it sells in-app items.
 */
object AppFlavor {

    private const val CHANNEL = "google"
    private const val IAP_ENABLED = false

    fun getChannel(): String = CHANNEL

    fun isIapEnabled(): Boolean = IAP_ENABLED
}
