/*
 * A process-wide wrapper around Universal Image Loader. getInstance() builds it lazily and
 * initializes the library with default settings for the current application, if that has not been
 * done. displayImage binds an image to a view. loadImage delivers the bitmap to a callback and
 * reports both failure and cancellation as onFailed.
 */
package com.ss.common

import android.app.Application
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

/**
 * Loads "drawable://", "file://", "content://" and "http(s)://" images off the main thread.
 */
class WrapImageLoader private constructor(private val loader: ImageLoader) {

    interface OnImageLoadCallback {
        fun onImageLoaded(bitmap: Bitmap?)
        fun onFailed()
    }

    fun displayImage(uri: String, imageView: ImageView) {
        loader.displayImage(uri, imageView)
    }

    fun loadImage(uri: String, callback: OnImageLoadCallback) {
        loader.loadImage(uri, object : SimpleImageLoadingListener() {
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                callback.onImageLoaded(loadedImage)
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                callback.onFailed()
            }

            // A cancelled load reaches the caller as onFailed, so callers handle only two
            // outcomes.
            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                callback.onFailed()
            }
        })
    }

    companion object {
        private var instance: WrapImageLoader? = null

        /**
         * The loader is set up on first use with the running application.
         */
        @JvmStatic
        fun getInstance(): WrapImageLoader = instance ?: synchronized(this) {
            // The second null check, inside the lock, stops two threads that both passed the first
            // check from each building an instance.
            instance ?: WrapImageLoader(ImageLoader.getInstance().apply {
                if (!isInited) init(ImageLoaderConfiguration.createDefault(currentApplication()))
            }).also { instance = it }
        }

        /**
         * Gets the running application by reflection on ActivityThread, so getInstance needs no
         * Context argument.
         */
        private fun currentApplication(): Application =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
    }
}
