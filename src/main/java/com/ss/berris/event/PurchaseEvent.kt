/*
 * Holds premium and freeTrial; freeTrial is false unless the caller passes it.
 */
package com.ss.berris.event

class PurchaseEvent(val premium: Boolean, val freeTrial: Boolean = false)
