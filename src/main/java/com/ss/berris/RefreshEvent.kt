package com.ss.berris

/**
 * Asks the launcher to redraw what the type names after a picker closes.
 */
class RefreshEvent(val type: Int) {

    object RefreshEventType {
        private const val ALL = 0
        private const val PLUGIN_PICKER_RESET_THEME = 1

        fun all() = ALL

        fun getPluginPickerResetTheme() = PLUGIN_PICKER_RESET_THEME
    }
}
