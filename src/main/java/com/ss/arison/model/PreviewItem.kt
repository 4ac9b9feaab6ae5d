/*
 * Takes an integer id and exposes the preview string read-only.
 */
package com.ss.arison.model

class PreviewItem(id: Int, val preview: String)
