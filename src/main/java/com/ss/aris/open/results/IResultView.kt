/*
 * Shows the console's results. setup hands over the console, its helper and the content view, and
 * displayResult then takes each new list of matched pipes. The other members look up a pipe's view
 * and set colour, size and typeface.
 */
package com.ss.aris.open.results

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import com.ss.aris.open.console.Console
import com.ss.aris.open.console.IConsoleHelper
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.pipes.entity.Pipe

interface IResultView {

    fun setup(context: Context, console: Console, consoleHelper: IConsoleHelper, contentView: ViewGroup)

    fun displayResult(result: List<Pipe>)

    fun clear(removeAnim: Boolean)

    fun findViewByPipe(pipe: Pipe): View?

    fun findViewByAliasId(aliasId: Int): View?

    fun changeResultDisplay(type: Int)

    fun setTextColor(type: ITextureAris.ColorType, color: Int)

    fun setTextSize(textSize: Int)

    fun setTypeface(typeface: Typeface)
}
