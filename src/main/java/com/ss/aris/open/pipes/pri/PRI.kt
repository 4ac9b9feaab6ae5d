/*
 * Builds and parses pipe scripts. The builder methods set id and executable in place and return
 * the same object so calls can chain, and parse reverses toString.
 */
package com.ss.aris.open.pipes.pri

/**
 * Pipe resource identifier: "type://id/executable", e.g. "pipe://58/?widgetId=3".
 */
class PRI(private val type: String) {

    var id = 0
        private set
    var executable = ""
        private set

    fun addId(id: Int): PRI {
        this.id = id
        return this
    }

    fun addExecutable(executable: String): PRI {
        this.executable = executable
        return this
    }

    override fun toString(): String = "$type://$id/$executable"

    companion object {
        private const val SEPARATOR = "://"

        /**
         * Null when the text is not a PRI.
         */
        @JvmStatic
        fun parse(text: String?): PRI? {
            if (text == null) return null
            val at = text.indexOf(SEPARATOR)
            // A missing separator (-1) or an empty type (0) both fail.
            if (at <= 0) return null
            val rest = text.substring(at + SEPARATOR.length)
            val slash = rest.indexOf('/')
            val id = (if (slash < 0) rest else rest.substring(0, slash)).toIntOrNull() ?: return null
            return PRI(text.substring(0, at))
                .addId(id)
                .addExecutable(if (slash < 0) "" else rest.substring(slash + 1))
        }
    }
}
