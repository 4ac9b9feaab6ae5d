package com.ss.arison.model

class BooleanFlag {
    fun isEnabled(): Boolean = throw NullPointerException()
}
