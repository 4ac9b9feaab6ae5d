package indi.shinado.piping.bridge

interface IScriptExecutor {

    /**
     * Runs a script as ScriptConvertor writes it.
     */
    fun execute(script: String?)
}
