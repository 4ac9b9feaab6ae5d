package com.shinado.piping.keyboard

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ss.aris.KeyboardDefaults
import com.ss.aris.open.console.IConsoleHelper
import indi.shinado.piping.config.InternalConfigs

/**
 * The on-screen keyboard the launcher types with. Its rows of keys are stacked into container in
 * the stored keyboard style and colours; each key hands the input so far to the console helper.
 */
class KeyboardIOHelper(
    private val context: Context,
    private val container: ViewGroup,
    private val helper: IConsoleHelper
) {

    var input = ""
        private set
    private var style = 0

    init {
        refresh()
    }

    /**
     * Builds the keys again from the stored settings.
     */
    fun refresh() {
        val configs = InternalConfigs(context)
        val defaults = KeyboardDefaults()
        val textColor = configs.getKeyboardTextColor(defaults.textColor)
        val buttonColor = configs.getKeyboardButtonColor(defaults.buttonColor)
        style = configs.getKeyboardStyle(defaults.style)
        container.setBackgroundColor(configs.getKeyboardBackground(defaults.background))
        container.removeAllViews()

        val rows = ArrayList<String>()
        if (configs.isDisplaySymbols(defaults.displaySymbols)) rows.add("1234567890")
        rows.addAll(listOf("qwertyuiop", "asdfghjkl", "zxcvbnm$DELETE", " "))
        for (row in rows) {
            val line = LinearLayout(context)
            line.orientation = LinearLayout.HORIZONTAL
            for (key in row) {
                val button = TextView(context)
                button.text = if (key == ' ') "space" else key.toString()
                button.gravity = Gravity.CENTER
                button.setTextColor(textColor)
                button.background = keyBackground(buttonColor)
                button.setPadding(0, KEY_PADDING, 0, KEY_PADDING)
                button.setOnClickListener { press(key) }
                val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                params.setMargins(1, 1, 1, 1)
                line.addView(button, params)
            }
            container.addView(line, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    /**
     * A key's face in the button colour, as KeyboardStyle describes the style.
     */
    fun keyBackground(color: Int): Drawable =
        if (style == 3) ColorDrawable(color) else GradientDrawable().apply { setStroke(KEY_BORDER, color) }

    /**
     * Empties the input and tells the console helper.
     */
    fun clear() {
        input = ""
        helper.input(input)
    }

    private fun press(key: Char) {
        input = if (key == DELETE) input.dropLast(1) else input + key
        helper.input(input)
    }

    companion object {
        private const val DELETE = '\u232B'
        private const val KEY_PADDING = 24
        private const val KEY_BORDER = 2
    }
}
