/*
 * Picks an update link from a remote config string and shows a dialog whose update button opens
 * that link, logging "show" and "click" actions under the caller's source tag.
 */
package com.ss.berris.home

import android.app.Dialog
import android.content.Context
import android.view.View
import com.ss.common.Logger
import com.ss.common.util.IndexPicker
import com.ss.berris.analytics.Analytics
import com.ss.berris.util.IntentUtils
import config.RemoteConfigManager

class UpdateHelper(val context: Context) {

    /**
     * A value containing ";" is split and IndexPicker.pick(size, 0) chooses one entry, e.g. "a;b"
     * offers two candidates; otherwise the whole string is returned.
     */
    fun getUpdateUrl(): String {
        val url = RemoteConfigManager().getString(RemoteConfigManager.ConfigKeys.loadBannerOnFClosed)
        return if (url.contains(";")){
            val split = url.split(";")
            val index = IndexPicker.pick(split.size, 0)
            val urlNew = split[index]
            Logger.d("UpdateHelper", "$url\n, $index, $urlNew")
            urlNew
        } else{
            Logger.d("UpdateHelper", url)
            url
        }
    }

    fun showUpdateDialog(from: String) {
        // Resolved once before the dialog appears, so the click opens the same link that was
        // picked here.
        val url = getUpdateUrl()
        Analytics.logAction(context, from, "show")

        val dialog = Dialog(context, indi.shinado.piping.pipes.R.style.MGDialog)
        dialog.setContentView(aris.hacker.launcher.ironman2.R.layout.dialog_free_unlock_fail_n_update)
        // Any exception from showing the dialog or wiring the button is caught and ignored.
        try {
            dialog.show()
            dialog.findViewById<View>(aris.hacker.launcher.ironman2.R.id.btn_update)
                    .setOnClickListener {
                        Analytics.logAction(context, from, "click")
                        IntentUtils.openUrl(context, url)
                        dialog.dismiss()
                    }
        } catch (e: Exception) {

        }
    }
}
