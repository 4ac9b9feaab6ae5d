package indi.shinado.piping.utils

import android.content.Context
import com.ss.berris.util.IntentUtils

object WebsiteUtil {

    /**
     * Opens the url in the browser.
     */
    fun start(context: Context, url: String) {
        IntentUtils.openUrl(context, url)
    }
}
