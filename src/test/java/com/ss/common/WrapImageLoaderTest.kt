package com.ss.common

import android.graphics.Bitmap
import android.os.Looper
import aris.hacker.launcher.ironman2.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WrapImageLoaderTest {

    /**
     * Turns the callback into a string, which stays empty until either callback fires. The loop
     * idles the main looper every 10 ms for up to 10 s, so a load finished on another thread can
     * post back. On timeout, the empty string is returned.
     */
    private fun load(uri: String): String {
        var result = ""
        WrapImageLoader.getInstance().loadImage(uri, object : WrapImageLoader.OnImageLoadCallback {
            override fun onImageLoaded(bitmap: Bitmap?) {
                result = if (bitmap != null) "loaded" else "empty"
            }

            override fun onFailed() {
                result = "failed"
            }
        })
        val end = System.currentTimeMillis() + 10000
        while (result == "" && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result
    }

    @Test
    fun localSchemesLoadAndUnreachableRemoteFails() {
        val context = RuntimeEnvironment.getApplication()
        // Copies the theme160 drawable's raw bytes into the cache dir so the same image can be
        // loaded by path.
        val file = File(context.cacheDir, "image.png")
        context.resources.openRawResource(R.drawable.theme160).use { input -> file.outputStream().use { input.copyTo(it) } }

        assertEquals("loaded", load("drawable://${R.drawable.theme160}"))
        assertEquals("loaded", load("file://${file.path}"))
        assertEquals("failed", load("http://127.0.0.1:9/theme.png"))
        assertEquals("failed", load(file.path))
    }
}
