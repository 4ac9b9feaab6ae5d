package indi.shinado.piping.pipes.impl.action.text

/**
 * The instant-run settings changed.
 */
class InstantRunChangeEvent
