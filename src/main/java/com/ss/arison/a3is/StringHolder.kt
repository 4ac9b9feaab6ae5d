/*
 * Immutable holder for a single string value.
 */
package com.ss.arison.a3is

class StringHolder(val value:String)
