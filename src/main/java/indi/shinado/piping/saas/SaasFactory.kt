package indi.shinado.piping.saas

import android.content.Context

/**
 * The app's client of its cloud backend.
 */
object SaasFactory {

    fun getThemes(context: Context): SQuery = getQuery(context, "Themes")

    fun getQuery(context: Context, table: String): SQuery = SQuery(context, table)
}
