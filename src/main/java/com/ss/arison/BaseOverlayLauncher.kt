/*
 * Builds floating windows inside the new_window_place_holder group. Each window is inflated from
 * layout_overlay_window, titled with the pipe's display name, filled with the caller's view and
 * placed by margins. Clicks on close and on the bar are passed to the caller's ViewEventCallback.
 * The returned Overlay lets the caller add icon buttons to the window. displayFileInWindowOverlay
 * wraps a text in a ScrollView and opens it the same way.
 */
package com.ss.arison

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.impl.Overlay
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.arison.tutorial.BaseBottomWidgetLauncher

/**
 * Floating windows over the console, in new_window_place_holder: a bar with the pipe's name, its
 * buttons and close, over the window's view.
 */
abstract class BaseOverlayLauncher : BaseBottomWidgetLauncher() {

    /**
     * width and height are pixels or a LayoutParams size; x and y place the window's top left.
     */
    override fun createOverlay(view: View, pipe: Pipe?, width: Int, height: Int, x: Int, y: Int,
                               callback: AdvanceConsole.ViewEventCallback): Overlay {
        val placeholder = findViewById<ViewGroup>(R.id.new_window_place_holder)
        // attachToRoot is false, so the window is added only once, below, with its own position
        // params.
        val window = LayoutInflater.from(that).inflate(R.layout.layout_overlay_window, placeholder, false)
        // A null pipe gives an empty title.
        window.findViewById<TextView>(R.id.window_title).text = pipe?.displayName ?: ""
        window.findViewById<ViewGroup>(R.id.window_content).addView(view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // The margins place the window inside the placeholder; with x=90 and y=40 its top left
        // sits 90 px right of and 40 px below the placeholder's corner.
        val params = FrameLayout.LayoutParams(width, height)
        params.leftMargin = x
        params.topMargin = y
        placeholder.addView(window, params)

        window.findViewById<View>(R.id.window_close).setOnClickListener {
            // The window is removed only when the callback returns true; false keeps it on screen.
            if (callback.onViewClosed()) {
                placeholder.removeView(window)
            }
        }
        window.findViewById<View>(R.id.window_bar).setOnClickListener {
            // bringToFront moves the window last among the placeholder's children, so it draws
            // over the other windows.
            window.bringToFront()
            callback.onFocusChange(true)
        }

        val buttons = window.findViewById<ViewGroup>(R.id.window_buttons)
        return object : Overlay {
            override fun addButton(icon: Int, listener: View.OnClickListener) {
                val button = ImageView(that)
                button.setImageResource(icon)
                button.setOnClickListener(listener)
                // Each button is a 20 dp square, which is 40 px at density 2.0.
                val size = dp(20)
                buttons.addView(button, ViewGroup.LayoutParams(size, size))
            }
        }
    }

    /**
     * Shows a text in a window of its own.
     */
    fun displayFileInWindowOverlay(text: String) {
        val textView = TextView(that)
        textView.text = text
        textView.setTextColor(themeTextColor)
        textView.typeface = getTypeface()
        val scrollView = ScrollView(that)
        scrollView.addView(textView)

        // The window is 260 dp square with its corner 30 dp in from the top left.
        createOverlay(scrollView, null, dp(260), dp(260), dp(30), dp(30), object : AdvanceConsole.ViewEventCallback {
            // Returning true lets the close button always remove this window.
            override fun onViewClosed(): Boolean = true

            override fun onFocusChange(hasFocus: Boolean) {}
        })
    }

    /**
     * The result is truncated: at density 1.5, dp(30) is 45 px and dp(25) is 37 px.
     */
    private fun dp(value: Int): Int = (value * that.resources.displayMetrics.density).toInt()
}
