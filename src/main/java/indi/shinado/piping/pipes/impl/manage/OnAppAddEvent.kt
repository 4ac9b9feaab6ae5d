/*
 * An event, posted on the bus, naming a package just added.
 */
package indi.shinado.piping.pipes.impl.manage

class OnAppAddEvent(val packageName: String)
