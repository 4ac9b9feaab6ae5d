package indi.shinado.piping.config

/**
 * Asks the host to relaunch the launcher, then do action.
 */
class RestartEvent(val action: Int, val preview: String, val method: String) {
    companion object {
        const val ACTION_APPLY_THEME = 1
        const val TUTORIAL = 2
    }
}
