/*
 * Builds one ACTION_SEND intent, either plain text or text plus a PNG. It lists the apps that can
 * handle that intent in a dialog and sends the intent straight to the app picked. The bitmap is
 * written to share.png in the cache dir, replaced on each share. It is exposed through this
 * package's provider authority with read permission granted.
 */
package com.ss.common.social.share

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import java.io.File

/**
 * Shares a text, with bitmap as an image when set, to the app the user picks from a list; the
 * listener hears the picked app's package name.
 */
class ShareBuilder(private val context: Context, private val text: String) {
    var bitmap: Bitmap? = null
    private var shareListener: (String) -> Unit = {}

    fun setShareListener(listener: (String) -> Unit) {
        shareListener = listener
    }

    fun share() {
        val intent = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text)
        val bm = bitmap
        if (bm == null) {
            intent.type = "text/plain"
        } else {
            val file = File(context.cacheDir, "share.png")
            file.outputStream().use { bm.compress(Bitmap.CompressFormat.PNG, 100, it) }
            intent.type = "image/png"
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "${context.packageName}.provider", file))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        val pm = context.packageManager
        val targets = pm.queryIntentActivities(intent, 0)
        val labels = targets.map { it.loadLabel(pm) }.toTypedArray()
        AlertDialog.Builder(context).setItems(labels) { _, which ->
            val target = targets[which].activityInfo
            // The listener hears the package before the target activity is started.
            shareListener(target.packageName)
            // Intent(intent) copies the prepared extras, type and flags; setClassName then aims
            // the copy at the picked activity, so no system chooser appears.
            context.startActivity(Intent(intent).setClassName(target.packageName, target.name))
        }.show()
    }
}
