/*
 * An event, posted on the bus, naming a package just removed.
 */
package indi.shinado.piping.pipes.impl.manage

class OnAppRemoveEvent(val packageName: String)
