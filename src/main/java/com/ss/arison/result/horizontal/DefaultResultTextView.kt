package com.ss.arison.result.horizontal

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.results.IResultTextView
import com.ss.arison.R

/**
 * A result as a label, with arrows where it is chained to its neighbours. Layouts that hold an
 * icon show the app's icon for installed apps (pipe id 2, or an alias of one); there the label is
 * left out when displayText is false.
 */
open class DefaultResultTextView(
    private val context: Context,
    parent: ViewGroup,
    layout: Int = R.layout.item_result_default
) : IResultTextView {

    private val view: View = LayoutInflater.from(context).inflate(layout, parent, false)
    private val label: TextView = view.findViewById(R.id.result_label)
    private val icon: ImageView? = view.findViewById(R.id.result_icon)

    override fun display(pipe: Pipe, color: Int, displayText: Boolean, type: IResultTextView.Type) {
        val name = pipe.displayName
        label.text = when (type) {
            IResultTextView.Type.INPUT -> "$name →"
            IResultTextView.Type.OUTPUT -> "→ $name"
            IResultTextView.Type.BOTH -> "→ $name →"
            IResultTextView.Type.NONE -> name
        }
        label.setTextColor(color)

        if (icon != null) {
            val appIcon = loadAppIcon(pipe)
            icon.setImageDrawable(appIcon)
            icon.visibility = if (appIcon != null) View.VISIBLE else View.GONE
            label.visibility = if (displayText || appIcon == null) View.VISIBLE else View.GONE
        }
    }

    private fun loadAppIcon(pipe: Pipe): android.graphics.drawable.Drawable? {
        val pkg = if (pipe.id == 2) pipe.executable else PRI.parse(pipe.executable)?.takeIf { it.id == 2 }?.executable
        if (pkg.isNullOrEmpty()) return null
        return try {
            context.packageManager.getApplicationIcon(pkg)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    override fun getView(): View = view

    override fun setTypeface(typeface: Typeface?) {
        label.typeface = typeface
    }

    override fun setTextSize(size: Int) {
        label.textSize = size.toFloat()
    }
}
