package indi.shinado.piping.bridge

/**
 * What the launcher asks of its host to configure it: the config screens and the unlock paths.
 */
interface IConfigBridge {

    enum class Status {
        NONE, LOADING, LOADED, FAILED, AD_DISABLED, AD_NOT_DISPLAYED, CAMPAIGN_DISPLAYED,
        WATCHED, REWARDED, APPLIED, PURCHASED, GO_EARN_POINTS
    }

    fun config()

    /**
     * Opens the screen for one of the types below.
     */
    fun config(type: Int)

    fun displayThemes(from: String)

    fun selectKeyboardStyle()

    fun selectColorTemplate(from: String)

    fun selectConsole()

    fun selectPlugins(pluginType: Int, widgetType: Int, select: (Int, Boolean) -> Unit)

    fun store()

    fun resetWallpaperColor()

    fun rateUs(then: (Boolean) -> Unit)

    fun redeem(code: String)

    fun applyForFree(from: String, preview: String, then: (Status) -> Unit)

    fun watchAdToUnlock(from: String, preview: String, showPurchase: Boolean, then: (Status) -> Unit)

    fun showFreeMethodDialog(name: String, then: (Status) -> Unit)

    companion object {
        // the positions of the config menu's items
        const val WALLPAPER = 0
        const val CONSOLE = 1
        const val TEXT = 2
        const val RESULT = 3
        const val KEYBOARD = 4
        const val COLOR = 5
        const val SETTINGS = 6
        const val WIDGET = 7
        const val POPUP_WINDOW = 8
    }
}
