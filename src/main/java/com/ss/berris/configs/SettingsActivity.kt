/*
 * Builds the settings list in code. onCreate adds one line per setting, either through step, for
 * values cycled by tapping, or through colour, for a line plus a colour picker. Each line's apply
 * callback writes to InternalConfigs and posts the matching event on the default EventBus; the
 * contacts line only posts. Keyboard lines come first, and on the keyboard page onCreate returns
 * before the text size and contacts lines.
 */
package com.ss.berris.configs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import aris.hacker.launcher.ironman2.R
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.OnColorChangedListener
import com.ss.aris.KeyboardDefaults
import com.ss.arison.BaseConsoleLauncher
import com.ss.arison.model.TextSizeEvent
import com.ss.berris.configs.contacts.DisableContactEvent
import com.ss.berris.configs.contacts.EnableContactEvent
import com.ss.berris.configs.events.DisplaySymbolsEvent
import com.ss.berris.configs.events.KeyboardBackgroundColorEvent
import com.ss.berris.configs.events.KeyboardButtonColorEvent
import com.ss.berris.configs.events.KeyboardHeightEvent
import com.ss.berris.configs.events.KeyboardSoundEffectEvent
import com.ss.berris.configs.events.KeyboardStyleEvent
import com.ss.berris.configs.events.KeyboardTextColorEvent
import com.ss.berris.configs.events.KeyboardVibrateEvent
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.pipes.core.PipeManager
import org.greenrobot.eventbus.EventBus

/**
 * The settings the running launcher follows, each on a line with its stored value: a tap steps
 * to the next value, a colour comes from the picker under its line. A change is stored and posted
 * to Home, which hands it to the launcher. The keyboard page shows the keyboard settings only.
 */
class SettingsActivity : Activity() {

    private lateinit var list: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Any page other than KEYBOARD_PAGE, including the default 0, shows all settings.
        val page = intent.getIntExtra(EXTRA_PAGE, 0)
        findViewById<TextView>(R.id.settings_title).setText(
                if (page == KEYBOARD_PAGE) R.string.title_config_keyboard_style else R.string.all_settings)

        list = findViewById(R.id.settings_list)
        val configs = InternalConfigs(this)
        val defaults = KeyboardDefaults()
        val bus = EventBus.getDefault()
        // A stored style outside the list gives indexOf -1, so the first tap goes to index 0,
        // style 0.
        step(R.string.setting_keyboard_style, listOf(0, 2, 3, 5), configs.getKeyboardStyle(defaults.style)) {
            configs.setKeyboardStyle(it)
            bus.post(KeyboardStyleEvent(it))
        }
        // WRAP_CONTENT (-2) is the first choice, followed by the fixed heights 600, 800 and 1000.
        step(R.string.setting_keyboard_height, listOf(ViewGroup.LayoutParams.WRAP_CONTENT, 600, 800, 1000),
                configs.getKeyboardHeight(ViewGroup.LayoutParams.WRAP_CONTENT)) {
            configs.setKeyboardHeight(it)
            bus.post(KeyboardHeightEvent(it))
        }
        step(R.string.setting_display_symbols, listOf(false, true), configs.isDisplaySymbols(defaults.displaySymbols)) {
            configs.setDisplaySymbols(it)
            bus.post(DisplaySymbolsEvent(it))
        }
        // Read with no default argument, so InternalConfigs' own fallback applies.
        step(R.string.setting_keyboard_vibrate, listOf(false, true), configs.isKeyboardVibrate()) {
            configs.setKeyboardVibrate(it)
            bus.post(KeyboardVibrateEvent(it))
        }
        step(R.string.setting_keyboard_sound, listOf(false, true), configs.isKeyboardSoundEffectEnabled()) {
            configs.setKeyboardSoundEffectEnabled(it)
            bus.post(KeyboardSoundEffectEvent(it))
        }
        // Two input methods, 0 and 1; each tap flips between them.
        step(R.string.setting_input_method, listOf(0, 1), configs.getInputMethod(0)) {
            configs.setInputMethod(it)
            bus.post(InputMethodChangeEvent(it))
        }
        // Colour lines go after the stepped ones, each with its picker right below it.
        colour(R.string.setting_keyboard_text_color, configs.getKeyboardTextColor(defaults.textColor)) {
            configs.setKeyboardTextColor(it)
            bus.post(KeyboardTextColorEvent(it))
        }
        colour(R.string.setting_keyboard_button_color, configs.getKeyboardButtonColor(defaults.buttonColor)) {
            configs.setKeyboardButtonColor(it)
            bus.post(KeyboardButtonColorEvent(it))
        }
        colour(R.string.setting_keyboard_background, configs.getKeyboardBackground(defaults.background)) {
            configs.setKeyboardBackground(it)
            bus.post(KeyboardBackgroundColorEvent(it))
        }
        // The keyboard page stops here, after the keyboard and input method lines.
        if (page == KEYBOARD_PAGE) return

        // The stored size is truncated by toInt, so 12.5 would show 12 and, not being in the list,
        // step to 9 on the first tap.
        step(R.string.setting_text_size, listOf(9, 11, 13, 15), configs.getTextSize(BaseConsoleLauncher.DEFAULT_TEXT_SIZE).toInt()) {
            configs.setTextSize(it)
            bus.post(TextSizeEvent(it))
        }
        // Only the event is posted; no contacts flag is written here.
        step(R.string.setting_contacts, listOf(false, true), configs.getBoolean(PipeManager.CONTACTS, false)) {
            bus.post(if (it) EnableContactEvent() else DisableContactEvent())
        }
    }

    /**
     * A line with the value; a tap moves it to the next of values and hands that to apply.
     */
    private fun <T> step(label: Int, values: List<T>, current: T, apply: (T) -> Unit) {
        // A local copy captured by the click listener, so each line keeps its own current value
        // between taps.
        var value = current
        val line = addLine(label, value.toString())
        line.setOnClickListener {
            // Wraps to the start: with values 0, 2, 3, 5 and value 5, index 3 + 1 = 4, 4 % 4 = 0,
            // giving 0.
            value = values[(values.indexOf(value) + 1) % values.size]
            // The line's text is updated before apply runs.
            line.text = getString(R.string.setting_line, getString(label), value.toString())
            apply(value)
        }
    }

    /**
     * A line with the colour, and under it the colour picker that changes it.
     */
    private fun colour(label: Int, current: Int, apply: (Int) -> Unit) {
        val line = addLine(label, hex(current))
        val picker = ColorPickerView(this)
        picker.addOnColorChangedListener(object : OnColorChangedListener {
            // Each reported change is stored and posted at once, with the line's text kept in
            // step.
            override fun onColorChanged(selectedColor: Int) {
                line.text = getString(R.string.setting_line, getString(label), hex(selectedColor))
                apply(selectedColor)
            }
        })
        // The picker height turns 120 dp into pixels: at density 2.0 that is 240 px.
        list.addView(picker, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (PICKER_HEIGHT_DP * resources.displayMetrics.density).toInt()))
    }

    private fun addLine(label: Int, value: String): TextView {
        // Inflated against list without attaching, then added, so the layout's own params are
        // used.
        val line = layoutInflater.inflate(R.layout.layout_setting_line, list, false) as TextView
        line.text = getString(R.string.setting_line, getString(label), value)
        list.addView(line)
        return line
    }

    /**
     * Eight hex digits including alpha: -16777216 shows as #FF000000.
     */
    private fun hex(color: Int) = String.format("#%08X", color)

    companion object {
        const val KEYBOARD_PAGE = 1
        private const val EXTRA_PAGE = "page"
        private const val EXTRA_SETTINGS = "settings"
        private const val PICKER_HEIGHT_DP = 120

        // The bundle goes in under the settings extra and the page under the page extra; no
        // new-task flag is added.
        fun start(context: Context, bundle: Bundle, page: Int = 0) {
            context.startActivity(Intent(context, SettingsActivity::class.java)
                    .putExtra(EXTRA_SETTINGS, bundle)
                    .putExtra(EXTRA_PAGE, page))
        }
    }
}
