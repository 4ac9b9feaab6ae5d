/*
 * A setup step that lists the console styles. A tap stores the style's position as the console
 * style. It then posts a ConsoleStyleEvent so subscribers hear the change at once. Every tap
 * counts as applied.
 */
package com.ss.berris.setup

import aris.hacker.launcher.ironman2.R
import com.ss.arison.model.ConsoleStyleEvent
import com.ss.berris.ads.AdsHelper
import com.ss.berris.home.Home
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus

/**
 * The position of a style is its console style id.
 */
class ConsoleDialog(home: Home, tutorial: Boolean, ads: AdsHelper) : SetupDialog(home, tutorial, R.string.title_config_console) {

    /**
     * Label order matters: a label's index is the style id that apply() stores and posts.
     */
    override fun labels(): List<String> = home.resources.getStringArray(R.array.setup_console_styles).toList()

    override fun apply(index: Int, done: (Boolean) -> Unit) {
        InternalConfigs(home).consoleStyle = index
        EventBus.getDefault().post(ConsoleStyleEvent(index))
        done(true)
    }
}
