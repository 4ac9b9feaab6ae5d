package indi.shinado.piping.pipes.impl.manage

/**
 * The aliases' order changed.
 */
class OnAppIndexChangeEvent
