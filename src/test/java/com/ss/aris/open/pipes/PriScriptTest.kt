/*
 * Checks that PRI strings build and parse back, and that ScriptConvertor scripts are PRI strings
 * of a pipe's id and executable.
 */
package com.ss.aris.open.pipes

import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.ScriptConvertor
import com.ss.aris.open.pipes.pri.PRI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PriScriptTest {

    @Test
    fun priStringsBuildAndParseBack() {
        assertEquals("pipe://58/?widgetId=3", PRI("pipe").addId(58).addExecutable("?widgetId=3").toString())

        // The executable keeps its leading slash after the id's own separator.
        val file = PRI.parse("pipe://78//sdcard/Download/a.txt")!!
        assertEquals(78, file.id)
        assertEquals("/sdcard/Download/a.txt", file.executable)

        assertEquals("", PRI.parse("pipe://19")!!.executable)
        // Text without the pipe scheme, a non-numeric id and null all parse to null.
        assertNull(PRI.parse("com.example.app"))
        assertNull(PRI.parse("pipe://x/abc"))
        assertNull(PRI.parse(null))
    }

    @Test
    fun scriptsNameThePipeAndItsArgument() {
        // An empty argument still leaves the trailing slash.
        assertEquals("pipe://54/", ScriptConvertor.getScript(54, ""))
        val app = Pipe(2, "Camera", "com.example.camera", null)
        val script = ScriptConvertor.getScript(app)
        assertEquals(PRI("pipe").addId(2).addExecutable("com.example.camera").toString(), script)
        assertEquals("com.example.camera", PRI.parse(script)!!.executable)
    }
}
