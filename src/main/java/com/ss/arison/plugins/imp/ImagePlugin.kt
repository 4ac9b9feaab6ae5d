package com.ss.arison.plugins.imp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.AbsPlugin
import com.ss.common.WrapImageLoader

class ImagePlugin(context: Context, console: Console, group: ViewGroup, private val drawable: String) : AbsPlugin(context, console, group) {

    constructor(context: Context, console: Console, group: ViewGroup, source: Int) : this(context, console, group, "drawable://$source")

    /**
     * Assigned in createView before loadImage runs, which needs it.
     */
    lateinit var imageView: ImageView

    // "drawable://" sources hold either a resource id or a drawable name
    private fun loadImage(source: String) {
        if (source.startsWith("drawable://")) {
            var res = try {
                Integer.parseInt(source.replace("drawable://", ""))
            } catch (e: Exception) {
                getResourceId(source.replace("drawable://", ""))
            }

            imageView.setImageResource(res)

        } else {
            // Every other source string goes to the shared loader, which places the result into
            // imageView.
            WrapImageLoader.getInstance().displayImage(source, imageView)
        }

    }

    /**
     * getIdentifier returns 0 when no such drawable exists; -1 is returned only if the lookup
     * throws.
     */
    private fun getResourceId(name: String): Int {
        return try {
            pluginContext.resources.getIdentifier(name, "drawable", pluginContext.packageName)
        } catch (e: Exception) {
            -1
        }
    }

    override fun createView(parent: ViewGroup): View {
        imageView = LayoutInflater.from(pluginContext).inflate(R.layout.layout_image_plugin, parent, false) as ImageView
        loadImage(drawable)

        return imageView
    }

}
