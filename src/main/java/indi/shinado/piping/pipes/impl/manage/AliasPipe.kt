/*
 * Lists the saved aliases as pipes and runs one by passing its script to ScriptExecutor.
 */
package indi.shinado.piping.pipes.impl.manage

import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.ScriptExecutor

/**
 * Base pipe 18: the aliases, each running the script it names.
 */
class AliasPipe : BasePipe(ID) {

    /**
     * Rebuilt from ScriptEntity on each read, so it comes sorted by index.
     */
    override val all: ArrayList<Pipe>
        get() = ArrayList(ScriptEntity.all().map { Pipe(ID, it.name, it.script, this) })

    override fun execute(pipe: Pipe) {
        ScriptExecutor.execute(manager, pipe.executable)
    }

    companion object {
        const val ID = 18
    }
}
