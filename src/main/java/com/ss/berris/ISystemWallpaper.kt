package com.ss.berris

import android.view.View

/** A launcher shown over the system wallpaper: loadingView shows while one is set, backgroundView tints it. */
interface ISystemWallpaper {
    val loadingView: View
    val backgroundView: View
}
