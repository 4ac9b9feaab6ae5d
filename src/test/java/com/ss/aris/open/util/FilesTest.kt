/*
 * Checks IntentUtil's extension-to-MIME mapping and the sort order ArisFile gives a TreeSet.
 */
package com.ss.aris.open.util

import com.ss.aris.open.console.impl.ArisFile
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.util.TreeSet

class FilesTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun mimeTypesFollowTheExtension() {
        // The match ignores case, so .JPG maps as .jpg.
        assertEquals("image/jpeg", IntentUtil.getMIMEType("IMG_01.JPG"))
        assertEquals("video/mp4", IntentUtil.getMIMEType("/sdcard/DCIM/clip.mp4"))
        assertEquals("text/plain", IntentUtil.getMIMEType("notes.txt"))
        // The dot in the folder name v1.2 does not count as an extension for an extensionless
        // file.
        assertEquals("*/*", IntentUtil.getMIMEType("/sdcard/v1.2/README"))
        assertEquals("*/*", IntentUtil.getMIMEType("archive.xyz"))
        assertEquals("*/*", IntentUtil.getMIMEType(null))
    }

    @Test
    fun aFolderListsFoldersFirstThenByLabel() {
        val b = folder.newFile("b.txt")
        val a = folder.newFile("A.png")
        val dir = folder.newFolder("zeta")
        val sameLabel = File(dir, "b.txt").apply { createNewFile() }

        val listed = TreeSet(listOf(ArisFile(b, "b.txt"), ArisFile(a, "A.png"), ArisFile(dir, "zeta"), ArisFile(sameLabel, "b.txt")))

        // Both b.txt entries stay in the set despite sharing a label, so the order breaks ties
        // beyond the label.
        assertEquals(listOf(dir, a, b, sameLabel), listed.map { it.file })
    }
}
