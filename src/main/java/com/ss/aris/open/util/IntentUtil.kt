/*
 * Maps a file name's extension to a MIME type through a fixed lookup table, falling back to the
 * wildcard type.
 */
package com.ss.aris.open.util

object IntentUtil {

    /**
     * The wildcard type, matching any content.
     */
    private const val ANY = "*/*"

    private val types = mapOf(
        "png" to "image/png", "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "gif" to "image/gif",
        "bmp" to "image/bmp", "webp" to "image/webp",
        "mp4" to "video/mp4", "3gp" to "video/3gpp", "mkv" to "video/x-matroska", "webm" to "video/webm",
        "avi" to "video/x-msvideo", "mov" to "video/quicktime",
        "mp3" to "audio/mpeg", "wav" to "audio/x-wav", "ogg" to "audio/ogg", "m4a" to "audio/mp4",
        "txt" to "text/plain", "log" to "text/plain", "java" to "text/plain", "kt" to "text/plain",
        "xml" to "text/xml", "html" to "text/html", "htm" to "text/html", "css" to "text/css",
        "json" to "application/json", "pdf" to "application/pdf", "zip" to "application/zip",
        "apk" to "application/vnd.android.package-archive"
    )

    /**
     * The MIME type of a file name or path by its extension, ignoring case; ANY when unknown.
     */
    fun getMIMEType(name: String?): String {
        if (name == null) return ANY
        val dot = name.lastIndexOf('.')
        // A dot only in a folder name, as in "a.b/c", is not an extension, and neither is a name
        // with no dot at all.
        if (dot < 0 || dot < name.lastIndexOf('/')) return ANY
        // The extension is lower-cased before lookup, so "IMG.JPG" gives "image/jpeg". "file." has
        // an empty extension and gets the wildcard.
        return types[name.substring(dot + 1).lowercase()] ?: ANY
    }
}
