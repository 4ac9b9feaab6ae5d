/*
 * A single hook, updateInstantRuns, for asking the implementer to refresh.
 */
package indi.shinado.piping.bridge

interface IInstantRun {

    fun updateInstantRuns()
}
