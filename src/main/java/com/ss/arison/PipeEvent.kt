package com.ss.arison

/**
 * Asks the launcher to run a pipe; pri is the pipe's PRI string.
 */
class PipeEvent(val pri: String)
