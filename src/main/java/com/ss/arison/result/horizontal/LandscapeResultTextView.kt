package com.ss.arison.result.horizontal

import android.content.Context
import android.view.ViewGroup
import com.ss.arison.R

/** A result as a grid cell, for the grid layouts. */
class LandscapeResultTextView(context: Context, parent: ViewGroup) :
    DefaultResultTextView(context, parent, R.layout.item_result_landscape)
