/*
 * Declares a class built from one name string, with no members.
 */
package com.ss.arison.model

class NameHolder(name: String)
