package com.ss.arison.model

/** Posted once a theme is applied, with the method and the theme's preview. */
typealias ThemeAppliedEvent = MethodPreview
