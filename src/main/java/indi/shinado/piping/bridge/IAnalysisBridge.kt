/*
 * Two ways to pass a text message on to analysis: logMessage and report.
 */
package indi.shinado.piping.bridge

interface IAnalysisBridge {

    fun logMessage(message: String)

    fun report(message: String)
}
