package com.ss.berris.setup

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import aris.hacker.launcher.ironman2.R
import com.ss.berris.home.Home

/**
 * One setup step: a list of choices, each applied on a tap. display(skip, then) reports
 * (displayed, applied, clicks) once the dialog closes, or (false, false, 0) at once when skipped.
 * In the tutorial the dialog can only be left through Done.
 */
abstract class SetupDialog(protected val home: Home, private val tutorial: Boolean, private val titleRes: Int) {

    protected abstract fun labels(): List<String>

    protected open fun preview(index: Int): Int = 0

    /**
     * Applies choice index; done() is called with whether it was applied.
     */
    protected abstract fun apply(index: Int, done: (Boolean) -> Unit)

    fun display(skip: Boolean, then: (Boolean, Boolean, Int) -> Unit) {
        if (skip) {
            then(false, false, 0)
            return
        }
        var clicks = 0
        var applied = false

        val dialog = Dialog(home, indi.shinado.piping.pipes.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_setup)
        dialog.setCancelable(!tutorial)
        dialog.findViewById<TextView>(R.id.setup_title).setText(titleRes)

        val container = dialog.findViewById<LinearLayout>(R.id.setup_choices)
        labels().forEachIndexed { index, label ->
            val item = LayoutInflater.from(home).inflate(R.layout.layout_setup_choice, container, false)
            item.findViewById<TextView>(R.id.setup_choice_label).text = label
            val image = item.findViewById<ImageView>(R.id.setup_choice_image)
            if (preview(index) != 0) {
                image.setImageResource(preview(index))
                image.visibility = View.VISIBLE
            }
            item.setOnClickListener {
                clicks++
                apply(index) { ok ->
                    if (ok) {
                        applied = true
                        for (i in 0 until container.childCount) {
                            container.getChildAt(i).isSelected = i == index
                        }
                    }
                }
            }
            container.addView(item)
        }

        dialog.findViewById<View>(R.id.btn_done).setOnClickListener { dialog.dismiss() }
        dialog.setOnDismissListener { then(true, applied, clicks) }
        dialog.show()
    }
}
