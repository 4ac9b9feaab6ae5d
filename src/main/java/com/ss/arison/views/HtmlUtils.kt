package com.ss.arison.views

import android.text.Html
import android.text.Spanned

object HtmlUtils {
    fun fromHtml(html: String): Spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
}
