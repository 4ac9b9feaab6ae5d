package com.ss.berris.home

import android.content.Context
import android.view.ContextThemeWrapper

class ThemedContext(base: Context, themeRes: Int) : ContextThemeWrapper(base, themeRes)
