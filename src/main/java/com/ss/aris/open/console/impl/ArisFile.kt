package com.ss.aris.open.console.impl

import java.io.File

/**
 * A file as a folder window lists it: folders before files, then by label ignoring case.
 */
class ArisFile(val file: File?, val label: String) : Comparable<ArisFile> {

    override fun compareTo(other: ArisFile): Int {
        val dir = file?.isDirectory == true
        val otherDir = other.file?.isDirectory == true
        if (dir != otherDir) return if (dir) -1 else 1
        val byLabel = label.compareTo(other.label, true)
        if (byLabel != 0) return byLabel
        return (file?.path ?: "").compareTo(other.file?.path ?: "")
    }
}
