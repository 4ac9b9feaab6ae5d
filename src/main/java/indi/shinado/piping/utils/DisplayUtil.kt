/*
 * Converts dp to pixels; at density 2, 8dp is 16px.
 */
package indi.shinado.piping.utils

import android.content.Context

object DisplayUtil {

    fun dip2px(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density
}
