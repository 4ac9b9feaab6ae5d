/*
 * Binds each IconSet row of the configuration dialog: text rows hide the icons, icon rows show the
 * file and folder images, and a tick marks the row whose id matches the one given to the
 * constructor.
 */
package com.ss.arison.tutorial

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.arison.R

class IconSetAdapter(
        private val iconSetId: Int, layoutResId: Int, data: List<BaseBottomWidgetLauncher.IconSet>)
    : BaseQuickAdapter<BaseBottomWidgetLauncher.IconSet, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, iconSet: BaseBottomWidgetLauncher.IconSet) {
        // A non-zero subtitle means a text-only row, such as the disable entry.
        if (iconSet.subtitle != 0) {
            helper.setVisible(R.id.config_file, false)
            helper.setVisible(R.id.config_folder, false)
            helper.setText(R.id.config_subtitle, iconSet.subtitle)
        } else {
            helper.setVisible(R.id.config_file, true)
            helper.setVisible(R.id.config_folder, true)
            helper.setText(R.id.config_subtitle, R.string.empty_string)
            helper.setImageResource(R.id.config_file, iconSet.fileIcon)
            helper.setImageResource(R.id.config_folder, iconSet.folderIcon)
        }

        val tick = helper.getView<View>(R.id.config_tick)
        // INVISIBLE keeps the tick's space, so row layouts stay the same.
        tick.visibility = if (iconSetId != iconSet.iconSetId) View.INVISIBLE else View.VISIBLE
    }

}
