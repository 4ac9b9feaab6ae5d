package com.ss.aris.open.pipes

import android.content.Context
import com.ss.aris.open.pipes.entity.Pipe
import indi.shinado.piping.pipes.core.AbsPipeManager

/**
 * A kind of pipe, known by its id: it lists the pipes it offers and runs them.
 */
abstract class BasePipe(val id: Int) {

    lateinit var manager: AbsPipeManager

    val context: Context
        get() = manager.context

    /**
     * The pipe that runs this kind with an executable still to be set.
     */
    val defaultPipe: Pipe
        get() = Pipe(id, "", "", this)

    open val all: List<Pipe>
        get() = emptyList()

    /**
     * The listed pipes whose name contains the input, ignoring case.
     */
    fun search(input: String): List<Pipe> = all.filter { it.displayName.contains(input, true) }

    abstract fun execute(pipe: Pipe)
}
