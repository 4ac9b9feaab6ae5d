package com.ss.arison.model

/**
 * A wallpaper picked by the user: a decimal ARGB colour or an image URI.
 */
class WallpaperSelectedEvent(val wallpaper: String)
