package com.ss.arison.tutorial

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.arison.IdRes
import com.ss.arison.StringRes

/**
 * iconSetId is fixed at construction, so the tick marks the set that was stored when the dialog
 * opened.
 */
class IconSetAdapter(
        private val iconSetId: Int, layoutResId: Int, data: List<BaseBottomWidgetLauncher.IconSet>)
    : BaseQuickAdapter<BaseBottomWidgetLauncher.IconSet, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, iconSet: BaseBottomWidgetLauncher.IconSet) {
        if (iconSet.subtitle != 0) {
            helper.setVisible(IdRes.config_file, false)
            helper.setVisible(IdRes.config_folder, false)
            helper.setText(IdRes.config_subtitle, iconSet.subtitle)
        } else {
            helper.setVisible(IdRes.config_file, true)
            helper.setVisible(IdRes.config_folder, true)
            // The subtitle is reset because a recycled holder may still show text from a subtitle
            // row.
            helper.setText(IdRes.config_subtitle, StringRes.empty_string)
            helper.setImageResource(IdRes.config_file, iconSet.fileIcon)
            helper.setImageResource(IdRes.config_folder, iconSet.folderIcon)
        }

        val tick = helper.getView<View>(IdRes.config_tick)
        // INVISIBLE keeps the tick's space, so rows stay aligned whether they are selected or not.
        tick.visibility = if (iconSetId != iconSet.iconSetId) View.INVISIBLE else View.VISIBLE
    }

}
