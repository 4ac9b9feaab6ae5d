package com.ss.berris.home

import android.app.WallpaperManager
import android.graphics.Color
import android.os.Looper
import android.view.View
import aris.hacker.launcher.ironman2.R
import com.ss.arison.model.WallpaperSelectedEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeWallpaperTest {

    @get:Rule
    val homes = HomeRule()

    @Test
    fun colourWallpaperBecomesTheSystemWallpaper() {
        val home = homes.start()
        val loading = home.findViewById<View>(R.id.wallpaper_loading)

        EventBus.getDefault().post(WallpaperSelectedEvent(Color.RED.toString()))
        assertEquals(View.VISIBLE, loading.visibility)
        for (i in 0 until 500) {
            if (loading.visibility == View.GONE) break
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(View.GONE, loading.visibility)
        val wallpaper = shadowOf(WallpaperManager.getInstance(home)).getBitmap(WallpaperManager.FLAG_SYSTEM)!!
        assertEquals(Color.RED, wallpaper.getPixel(wallpaper.width / 2, wallpaper.height / 2))
    }
}
