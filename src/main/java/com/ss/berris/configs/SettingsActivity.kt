package com.ss.berris.configs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import aris.hacker.launcher.ironman2.R

/**
 * Lists the settings the launch bundle carries, one "key: value" line each, under the title of
 * the requested page.
 */
class SettingsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val page = intent.getIntExtra(EXTRA_PAGE, 0)
        findViewById<TextView>(R.id.settings_title).setText(
                if (page == KEYBOARD_PAGE) R.string.title_config_keyboard_style else R.string.all_settings)

        val list = findViewById<LinearLayout>(R.id.settings_list)
        val settings = intent.getBundleExtra(EXTRA_SETTINGS) ?: Bundle()
        for (key in settings.keySet().sorted()) {
            val line = layoutInflater.inflate(R.layout.layout_setting_line, list, false) as TextView
            line.text = getString(R.string.setting_line, key, settings.get(key).toString())
            list.addView(line)
        }
    }

    companion object {
        const val KEYBOARD_PAGE = 1
        private const val EXTRA_PAGE = "page"
        private const val EXTRA_SETTINGS = "settings"

        fun start(context: Context, bundle: Bundle, page: Int = 0) {
            context.startActivity(Intent(context, SettingsActivity::class.java)
                    .putExtra(EXTRA_SETTINGS, bundle)
                    .putExtra(EXTRA_PAGE, page))
        }
    }
}
