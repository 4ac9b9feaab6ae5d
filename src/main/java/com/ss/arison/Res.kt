package com.ss.arison

/** Short names for the launcher's resource classes: they read the app's one resource table. */
typealias IdRes = R.id
typealias LayoutRes = R.layout
typealias Drawable = R.drawable
typealias StringRes = R.string
typealias BoolRes = R.bool
typealias StyleRes = R.style
typealias MenuRes = R.menu
typealias RawRes = R.raw
