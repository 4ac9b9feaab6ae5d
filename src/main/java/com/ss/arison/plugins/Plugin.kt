package com.ss.arison.plugins

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.arison.R
import indi.shinado.piping.config.InternalConfigs

/**
 * A console frame: a layout with a title, a config icon and a container (viewId) that the framed
 * view is put into. Subclasses give the layout and how the frame is revealed.
 */
abstract class Plugin {

    lateinit var view: View
    lateinit var iconView: ImageView
    var titleView: TextView? = null
    lateinit var viewId: ViewGroup

    private lateinit var listener: PluginListener
    private var lockView: View? = null

    abstract fun getLayoutId(): Int

    abstract fun show(then: () -> Unit)

    fun attach(listener: PluginListener, vg: ViewGroup?) {
        this.listener = listener
        bindViews(listener, vg)
    }

    open fun bindViews(iTerminal: ITerminal, vg: ViewGroup?) {
        view = LayoutInflater.from(listener.getContext()).inflate(getLayoutId(), vg, false)
        iconView = view.findViewById(R.id.console_icon)
        titleView = view.findViewById(R.id.console_title)
        viewId = view.findViewById(R.id.console_content)
        titleView?.text = iTerminal.title
        iconView.setOnClickListener { listener.onConfigure() }
    }

    open fun applyColor(color: Int) {
        titleView?.setTextColor(color)
    }

    open fun applyColors(color: Int, bg: Int) {
        applyColor(color)
    }

    /** Tints the frame with color over the console background stored for the theme. */
    fun setThemeColor(color: Int) {
        val context = listener.getContext()
        val bg = InternalConfigs(context, context.packageName).getTextColor(
            ITextureAris.ColorType.TERMINAL_BACKGROUND,
            ContextCompat.getColor(context, R.color.terminal_console_color)
        )
        applyColors(color, bg)
    }

    fun setTypeface(typeface: Typeface) {
        titleView?.typeface = typeface
    }

    fun updatePath(path: String) {
        titleView?.text = path
    }

    fun wrapView(content: View): View {
        viewId.addView(content)
        return view
    }

    /** Fades the frame in, then reveals it in the frame's own way. */
    fun start(then: () -> Unit) {
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(300).withEndAction { show(then) }.start()
    }

    fun lock() {
        if (lockView == null) {
            lockView = LayoutInflater.from(view.context).inflate(R.layout.layout_console_lock, viewId, false)
            viewId.addView(lockView)
        }
        lockView!!.visibility = View.VISIBLE
    }

    fun unlock() {
        lockView?.visibility = View.GONE
    }

    fun getLockView(): View = lockView!!
}
