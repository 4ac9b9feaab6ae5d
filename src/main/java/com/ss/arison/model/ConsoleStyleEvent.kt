/*
 * Holds one Int style value, passed as an event object.
 */
package com.ss.arison.model

class ConsoleStyleEvent(val style: Int)
