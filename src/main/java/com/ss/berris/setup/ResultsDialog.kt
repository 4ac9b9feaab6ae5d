package com.ss.berris.setup

import aris.hacker.launcher.ironman2.R
import com.ss.berris.ads.AdsHelper
import com.ss.berris.home.Home
import indi.shinado.piping.config.InternalConfigs

/**
 * The position of a style is its result view type; the launcher lays its results out by it.
 */
class ResultsDialog(home: Home, tutorial: Boolean, ads: AdsHelper) : SetupDialog(home, tutorial, R.string.title_config_result_view_style) {

    override fun labels(): List<String> = home.resources.getStringArray(R.array.setup_result_styles).toList()

    override fun apply(index: Int, done: (Boolean) -> Unit) {
        InternalConfigs(home).resultView = index
        done(true)
    }
}
