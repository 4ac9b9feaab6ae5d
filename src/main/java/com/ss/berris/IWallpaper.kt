package com.ss.berris

import android.widget.ImageView

/** A launcher that draws its own wallpaper into imageView; defaultWallpaper is a "drawable://id" string. */
interface IWallpaper {
    val imageView: ImageView
    val defaultWallpaper: String
}
