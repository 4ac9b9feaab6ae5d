package indi.shinado.piping.pipes.impl.manage

import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.entity.Pipe

/**
 * Base pipe 27: stores an alias; run with a script as executable, it stores that script.
 */
class AddPipe : BasePipe(ID) {

    fun save(entity: ScriptEntity, then: ((ScriptEntity) -> Unit)?) {
        ScriptEntity.save(entity)
        then?.invoke(entity)
    }

    override fun execute(pipe: Pipe) {
        save(ScriptEntity(pipe.executable, pipe.displayName), null)
    }

    companion object {
        const val ID = 27
    }
}
