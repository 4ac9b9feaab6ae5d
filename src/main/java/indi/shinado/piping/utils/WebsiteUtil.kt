package indi.shinado.piping.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object WebsiteUtil {

    /**
     * Opens the url in the browser.
     */
    fun start(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
