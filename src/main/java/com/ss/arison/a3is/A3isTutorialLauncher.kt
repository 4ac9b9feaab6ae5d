package com.ss.arison.a3is

import com.ss.arison.R

/**
 * The launcher Home runs. At the end of Home's tutorial it prints how to use it and brings up the
 * keyboard.
 */
class A3isTutorialLauncher : BaseDockLauncher() {

    fun startTutorial() {
        printLog(that.getString(R.string.tutorial_type))
        printLog(that.getString(R.string.tutorial_run))
        printLog(that.getString(R.string.tutorial_dock))
        onKeyboardRequested()
    }
}
