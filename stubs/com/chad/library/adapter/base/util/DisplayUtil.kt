// Stands for BaseRecyclerViewAdapterHelper 2.x's DisplayUtil: dp to pixels.
package com.chad.library.adapter.base.util

import android.content.Context

object DisplayUtil {

    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int =
            (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
