package com.ss.aris.open.pipes.impl

import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.pri.PRI
import indi.shinado.piping.pipes.core.AbsPipeManager

/**
 * Finds and runs the pipe a script names.
 */
object ScriptExecutor {

    /**
     * The listed pipe of the script's base pipe with the script's executable, or null.
     */
    fun getPipe(manager: AbsPipeManager, script: String): Pipe? {
        val pri = PRI.parse(script) ?: return null
        val base = manager.getBasePipeById(pri.id) ?: return null
        return base.all.firstOrNull { it.executable == pri.executable }
    }

    /**
     * The pipe getPipe finds, else the base pipe's default pipe given the script's executable.
     */
    fun convert(manager: AbsPipeManager, script: String): Pipe {
        getPipe(manager, script)?.let { return it }
        val pri = PRI.parse(script)!!
        val pipe = manager.getDefaultPipeById(pri.id)
        pipe.executable = pri.executable
        return pipe
    }

    /**
     * A script whose pipe id the manager does not hold runs nothing.
     */
    fun execute(manager: AbsPipeManager, script: String) {
        val pri = PRI.parse(script) ?: return
        if (manager.getBasePipeById(pri.id) == null) return
        convert(manager, script).startExecution()
    }
}
