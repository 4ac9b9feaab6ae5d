package com.ss.berris

/** A launcher whose typed search can include the contacts. */
interface IContact {
    fun loadContactPipe()
    fun disableContactPipe()
}
