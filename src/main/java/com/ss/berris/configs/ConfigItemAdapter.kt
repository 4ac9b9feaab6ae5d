/*
 * Binds home-config entries into rows with an icon and label, and slides each row in from the
 * right when it is bound. The entrance delay grows with the row's position, so rows appear one
 * after another.
 */
package com.ss.berris.configs

import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.view.ViewCompat
import aris.hacker.launcher.ironman2.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.DisplayUtil

class ConfigItemAdapter(list: ArrayList<HomeConfigItem>, layoutResId: Int, items: List<HomeConfigItem>) :
    BaseQuickAdapter<HomeConfigItem, BaseViewHolder>(layoutResId, items) {
    override fun convert(helper: BaseViewHolder, item: HomeConfigItem) {
        helper.setVisible(R.id.home_config_locked, false)
        helper.setImageResource(R.id.home_config_icon, item.icon)
        helper.setText(R.id.home_config_label, item.label)
        // Stores the bound position on the row view itself, so code holding only the view can find
        // out which entry it shows.
        helper.itemView.tag = helper.adapterPosition
        helper.addOnClickListener(View.NO_ID)

        // Each bind starts the row 100 dp to the right and fully transparent. Because convert runs
        // on every bind, the animation replays whenever a row is rebound.
        helper.itemView.translationX = DisplayUtil.dip2px(helper.itemView.context, 100f).toFloat()
        helper.itemView.alpha = 0f
        ViewCompat.animate(helper.itemView).apply {
            setDuration(240)
            translationX(0f)
            alpha(1f)
            // Staggers the slide-in by 50 ms per position, so row 3 starts moving after 150 ms.
            setStartDelay((helper.adapterPosition * 50).toLong())
            setInterpolator(DecelerateInterpolator())
            start()
        }
    }
}
