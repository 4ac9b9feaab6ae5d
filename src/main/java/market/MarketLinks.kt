/*
 * Builds the Play Store details page url for a package.
 */
package market

import android.content.Context

object MarketLinks {

    fun getStoreUrl(context: Context, packageName: String): String =
            "https://play.google.com/store/apps/details?id=$packageName"
}
