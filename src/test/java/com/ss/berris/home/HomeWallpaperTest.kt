/*
 * Sends WallpaperSelectedEvent values to Home, either a colour as an integer string or a file URI,
 * and reads the system wallpaper recorded by Robolectric. select posts the event and expects the
 * loading view to be visible at once. It then sleeps and idles the main looper until the view
 * turns GONE, for at most 5 s, and returns the recorded bitmap. Native graphics mode gives real
 * pixels to compare.
 */
package com.ss.berris.home

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeWallpaperTest {

    @get:Rule
    val homes = HomeRule()

    @Test
    fun colourWallpaperBecomesTheSystemWallpaper() {
        val home = homes.start()
        val wallpaper = select(home, Color.RED.toString())!!
        assertEquals(Color.RED, wallpaper.getPixel(wallpaper.width / 2, wallpaper.height / 2))
    }

    @Test
    fun imageWallpaperIsCroppedToTheScreenAroundItsCentre() {
        val home = homes.start()
        // A 3×1 image, red then green then blue, is scaled to cover the screen and cropped around
        // its centre. For example, on a 320×470 screen it grows to 1410×470, and the centred
        // columns 545 to 864 all fall in the green third, 470 to 939.
        val image = Bitmap.createBitmap(intArrayOf(Color.RED, Color.GREEN, Color.BLUE), 3, 1, Bitmap.Config.ARGB_8888)
        val file = File(home.cacheDir, "wallpaper.png")
        file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val wallpaper = select(home, Uri.fromFile(file).toString())!!
        val screen = home.resources.displayMetrics
        assertEquals(listOf(screen.widthPixels, screen.heightPixels), listOf(wallpaper.width, wallpaper.height))
        assertEquals(listOf(Color.GREEN, Color.GREEN), listOf(wallpaper.getPixel(0, 0), wallpaper.getPixel(wallpaper.width - 1, 0)))
    }

    @Test
    fun anImageThatFailsToLoadHidesTheLoadingView() {
        val home = homes.start()
        // The file does not exist, so loading fails. The only check is select's assertion that the
        // loading view still ends GONE; the returned bitmap is ignored.
        select(home, Uri.fromFile(File(home.cacheDir, "missing.png")).toString())
    }

    private fun select(home: Home, wallpaper: String): Bitmap? {
        val loading = home.findViewById<View>(R.id.wallpaper_loading)
        EventBus.getDefault().post(WallpaperSelectedEvent(wallpaper))
        assertEquals(View.VISIBLE, loading.visibility)
        // Real sleeps of 10 ms, up to 500 times, each followed by a looper idle, so results posted
        // back to the main thread get to run.
        for (i in 0 until 500) {
            if (loading.visibility == View.GONE) break
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.GONE, loading.visibility)
        return shadowOf(WallpaperManager.getInstance(home)).getBitmap(WallpaperManager.FLAG_SYSTEM)
    }
}
