/*
 * Adapts a Kotlin lambda to Runnable so a Handler can post it.
 */
package indi.shinado.piping.pipes.impl.action.mylocation

internal class RunCallback(private val callback: () -> Unit) : Runnable {
    override fun run() {
        callback.invoke()
    }
}
