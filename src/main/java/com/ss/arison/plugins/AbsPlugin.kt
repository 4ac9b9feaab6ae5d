/*
 * Runs the life of a plugin in a slot. prepare creates the content view and calls onInit. getView
 * wraps that content, hidden at alpha 0, in the console frame PluginFactory picks for the style.
 * whenReady then starts the frame, calls onStart, types the ready text into the frame title one
 * character every 30 ms, and fades the content in before running the callback. Pause, resume and
 * release keep flags that isRunning reads, and they call the matching open hooks.
 */
package com.ss.arison.plugins

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ss.aris.open.console.Console

/**
 * A plugin shown in a slot. prepare builds its content, getView puts it in the console frame of
 * a style, and whenReady reveals the frame, starts the plugin, types its ready text into the
 * frame's title and lets the content appear.
 */
abstract class AbsPlugin(context: Context, private val console: Console, private val container: ViewGroup) {

    val context: Context = context
    val pluginContext: Context
        get() = context
    val mContext: Context
        get() = context

    /**
     * Set by prepare; getView and setTypeface read it, so prepare has to run before them.
     */
    lateinit var contentView: View

    /** Runs when the frame's icon asks to configure this plugin. */
    var onConfigure: () -> Unit = {}

    /**
     * Set by getView, together with rootView; whenReady, setShown, applyColor and the colour
     * setters need getView to have run first.
     */
    private lateinit var frame: Plugin
    private lateinit var rootView: View
    private val handler = Handler(Looper.getMainLooper())
    private var started = false
    private var paused = false
    private var released = false

    open fun createView(parent: ViewGroup): View = onCreateView(parent)

    open fun onCreateView(parent: ViewGroup): View = View(context)

    open fun onInit() {}

    open fun onStart() {
        startAnimations()
    }

    open fun startAnimations() {}

    open fun onResume() {}

    open fun onPause() {}

    open fun onStop() {}

    open fun onDestroy() {}

    open fun applyColor(color: Int) {
        frame.setThemeColor(color)
    }

    open fun getReadyText(): String = "READY"

    /** Types reportValue into the frame's title, then passes on how many characters it typed. */
    open fun onReport(reportValue: String, then: (Int) -> Unit) {
        typeReport(reportValue, 0, then)
    }

    open fun onAppear(then: () -> Unit) {
        contentView.animate().alpha(1f).setDuration(300).withEndAction { then() }.start()
    }

    /**
     * Shows text.substring(0, typed), then recurses with typed + 1 after 30 ms. For "READY" the
     * title reads "", "R", "RE" and so on up to "READY" after five delays, and then receives 5.
     */
    private fun typeReport(text: String, typed: Int, then: (Int) -> Unit) {
        // Once released, the pending steps stop writing to the title and never call then.
        if (released) return
        frame.updatePath(text.substring(0, typed))
        if (typed < text.length) {
            handler.postDelayed({ typeReport(text, typed + 1, then) }, 30L)
        } else {
            then(typed)
        }
    }

    fun prepare() {
        contentView = createView(container)
        onInit()
    }

    fun getView(style: Int): View {
        frame = PluginFactory.create(style)
        frame.attach(object : PluginListener {
            override fun getConsole(): Console = console
            override fun getContext(): Context = context
            override fun getCurrentDir(): String = ""
            override fun onConfigure() = this@AbsPlugin.onConfigure()
        }, container)
        // The content starts invisible, so onAppear's fade to alpha 1 is what reveals it.
        contentView.alpha = 0f
        rootView = frame.wrapView(contentView)
        return rootView
    }

    fun whenReady(then: () -> Unit) {
        frame.start {
            // started is set before onStart, so isRunning turns true here unless the plugin is
            // paused or released.
            started = true
            onStart()
            onReport(getReadyText()) {
                onAppear(then)
            }
        }
    }

    fun setShown(shown: Boolean) {
        rootView.visibility = if (shown) View.VISIBLE else View.GONE
    }

    fun setThemeTextColor(color: Int) {
        applyColor(color)
    }

    fun setConsoleThemeColor(light: Int, dark: Int) {
        frame.applyColors(light, dark)
    }

    fun setTypeface(typeface: Typeface) {
        frame.setTypeface(typeface)
        applyTypeface(contentView, typeface)
    }

    private fun applyTypeface(view: View, typeface: Typeface) {
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) applyTypeface(view.getChildAt(i), typeface)
        } else if (view is TextView) {
            view.typeface = typeface
        }
    }

    /** Runs the plugin's own no-argument function of that name, if it has one. */
    fun callFunction(name: String, then: () -> Unit) {
        // javaClass.methods finds only public methods, inherited ones included; a name with no
        // match is skipped, and then still runs.
        javaClass.methods.firstOrNull { it.name == name && it.parameterTypes.isEmpty() }?.invoke(this)
        then()
    }

    fun resume() {
        // After release, resume neither calls onResume nor clears paused.
        if (released) return
        onResume()
        paused = false
    }

    fun pause() {
        paused = true
        onPause()
    }

    fun release() {
        // released is set first, so any typing still pending stops before onStop and onDestroy
        // run.
        released = true
        onStop()
        onDestroy()
    }

    fun isPaused(): Boolean = paused

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun isRunning(): Boolean = started && !paused && !released
}
