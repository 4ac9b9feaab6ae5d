/*
 * Builds and shows a progress dialog with the given title and message, and returns it to the
 * caller, who must close it later.
 */
package com.ss.berris.dialogs

import android.app.Dialog
import android.content.Context
import android.widget.TextView

import indi.shinado.piping.pipes.R

class ProgressDialogs {
    companion object {
        fun showProgressDialog(context: Context, title: String, content: String): Dialog {
            val dialog = Dialog(context, R.style.MGDialog)
            // Layout and views come from the app's resources, the style from the pipes library
            dialog.setContentView(aris.hacker.launcher.ironman2.R.layout.dialog_progress)
            dialog.show()

            // Text is set after show(), once the views exist; if the layout lacks either id,
            // assigning text throws a NullPointerException.
            dialog.findViewById<TextView>(aris.hacker.launcher.ironman2.R.id.progress_title).text = title
            dialog.findViewById<TextView>(aris.hacker.launcher.ironman2.R.id.progress_content).text = content
            // Nothing here dismisses the dialog, so the caller must keep this reference and
            // dismiss it.
            return dialog
        }
    }
}
