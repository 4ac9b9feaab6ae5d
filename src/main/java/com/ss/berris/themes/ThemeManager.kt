package com.ss.berris.themes

import android.content.Context
import com.ss.berris.configs.ThemeApplier
import com.ss.berris.impl.AppConfigStore

object ThemeManager {

    /** Applies the theme's config and keeps it as the current theme. */
    fun applyThemeJson(context: Context, theme: Theme2, from: String) {
        AppConfigStore(context).setCurrentTheme(theme.themeId.toString(), theme.config)
        ThemeApplier.applyTheme(context, theme.config, theme.preview, theme.id, from)
    }

    /** A theme without a product, or one whose product was bought, is free. */
    fun isFreeTheme(context: Context, theme: Theme2): Boolean =
            theme.sku.isEmpty() || AppConfigStore(context).purchasedItems().split(";").contains(theme.sku)
}
