package ui.graphics.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

object BitmapCropper {

    /**
     * Scales the bitmap to cover width x height and cuts off what overflows, keeping the centre.
     */
    fun crop(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        val scale = maxOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        matrix.postTranslate((width - bitmap.width * scale) / 2f, (height - bitmap.height * scale) / 2f)
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(result).drawBitmap(bitmap, matrix, null)
        return result
    }
}
