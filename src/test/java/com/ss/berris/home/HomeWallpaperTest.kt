package com.ss.berris.home

import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import aris.hacker.launcher.ironman2.R
import com.ss.arison.model.WallpaperSelectedEvent
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeWallpaperTest {

    private lateinit var controller: ActivityController<Home>

    private fun startHome(): Home {
        controller = Robolectric.buildActivity(Home::class.java, Intent(Intent.ACTION_MAIN)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    @Test
    fun colourWallpaperBecomesTheSystemWallpaper() {
        val home = startHome()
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
