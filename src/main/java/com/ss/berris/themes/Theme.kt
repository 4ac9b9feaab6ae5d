package com.ss.berris.themes

/**
 * The launcher a home runs: its package and class.
 */
class Theme {
    var packageName: String? = null
    var className: String? = null
}
