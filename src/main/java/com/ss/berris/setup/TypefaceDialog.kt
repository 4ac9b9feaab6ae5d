package com.ss.berris.setup

import aris.hacker.launcher.ironman2.R
import com.ss.arison.model.LabelValue
import com.ss.berris.ads.AdsHelper
import com.ss.berris.home.Home
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus

/**
 * Each typeface is a font file in the app's assets; the launcher loads the picked one.
 */
class TypefaceDialog(home: Home, tutorial: Boolean, ads: AdsHelper) : SetupDialog(home, tutorial, R.string.title_config_text_appearance) {

    private val typefaces = home.resources.getStringArray(R.array.setup_typefaces).toList()

    override fun labels(): List<String> = typefaces

    override fun apply(index: Int, done: (Boolean) -> Unit) {
        InternalConfigs(home).setTerminalTypeface(typefaces[index])
        EventBus.getDefault().post(LabelValue(typefaces[index]))
        done(true)
    }
}
