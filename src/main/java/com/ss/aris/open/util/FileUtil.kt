/*
 * Reads the whole file at a path as UTF-8 text.
 */
package com.ss.aris.open.util

import java.io.File

object FileUtil {

    fun readFile(path: String): String = File(path).readText()
}
