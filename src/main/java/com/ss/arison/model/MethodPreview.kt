/*
 * Pairs a method string with its preview string, both read-only.
 */
package com.ss.arison.model

class MethodPreview(val method: String, val preview: String)
