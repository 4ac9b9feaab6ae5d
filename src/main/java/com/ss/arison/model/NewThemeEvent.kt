package com.ss.arison.model

/** A newer theme arrived; the dock shows its preview. */
typealias NewThemeEvent = PreviewItem
