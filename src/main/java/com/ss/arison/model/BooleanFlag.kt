/*
 * Holds one read-only boolean telling whether something is enabled.
 */
package com.ss.arison.model

class BooleanFlag(val isEnabled: Boolean)
