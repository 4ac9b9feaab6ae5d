package com.ss.arison.plugins.imp

import android.content.Context
import android.view.ViewGroup
import com.ss.aris.open.console.Console
import com.ss.arison.plugins.AbsStatusPlugin

/** Base of the clock plugins: the status feed, read through setTime and setDate. */
abstract class AbsClockPlugin(context: Context, console: Console, group: ViewGroup) :
    AbsStatusPlugin(context, console, group)
