/*
 * Starts a tutorial and reports back through then with a Boolean outcome.
 */
package indi.shinado.piping.bridge

interface ITutorialBridge {

    fun startTutorial(then: (Boolean) -> Unit)
}
