package com.ss.aris.open.pipes.impl

import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.pri.PRI

/**
 * Turns a pipe, or a pipe id with its argument, into the script that runs it again.
 */
object ScriptConvertor {

    fun getScript(pipe: Pipe): String = getScript(pipe.id, pipe.executable)

    fun getScript(type: Int, arg: String): String =
        PRI("pipe").addId(type).addExecutable(arg).toString()
}
