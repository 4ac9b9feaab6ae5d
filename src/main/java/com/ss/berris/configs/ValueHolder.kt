/*
 * Wraps a single integer that is fixed at construction and readable through getValue.
 */
package com.ss.berris.configs

class ValueHolder (private val value: Int) {
    fun getValue() = value
}
