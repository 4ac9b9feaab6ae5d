package com.ss.arison.result.horizontal

import android.content.Context
import android.view.ViewGroup
import com.ss.arison.R

/** A result as an icon over its label, for the horizontal result row. */
class HorizontalResultTextView(context: Context, parent: ViewGroup) :
    DefaultResultTextView(context, parent, R.layout.item_result_horizontal)
